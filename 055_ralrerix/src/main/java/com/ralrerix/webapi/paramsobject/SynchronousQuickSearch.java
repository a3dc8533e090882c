/*
 * Carries the criteria of one immediate quick search in one object that Builder fills and hands
 * out. Builder creates one instance up front, each setter writes one private field of it and
 * returns the Builder so calls chain in any order, and build returns that same instance, not a
 * copy. Getters only read fields back; nothing here checks that the criteria agree with each other
 * or are well formed.
 */
package com.ralrerix.webapi.paramsobject;

import com.ralrerix.webapi.EnumDSSXMLQuickSearchCertifiedStatus;
import com.ralrerix.webapi.EnumDSSXMLQuickSearchEnabledStatus;
import com.ralrerix.webapi.EnumDSSXMLQuickSearchMode;
import com.ralrerix.webapi.EnumDSSXMLQuickSearchVisibility;

/**
 * The criteria of a quick search run at once (IDSSXMLObjectServer.SynchronousQuickSearch), built
 * with Builder; a criterion not set is not sent. sXProjIDs lists the projects searched, separated
 * by commas.
 */
public class SynchronousQuickSearch {

	/**
	 * Apart from searchType, no field has an initializer: strings and enums start as null, ints as
	 * 0 and booleans as false until a setter runs.
	 */
	private String sessionID;
	private int quickSearchCmd;
	private String namePattern;
	/**
	 * startObject and count default to 0, so a search built without calling count carries 0.
	 */
	private int startObject;
	private int count;
	/**
	 * The only field with a set default; searchType(-1) and leaving it unset give the same value,
	 * while searchType(0) differs from unset.
	 */
	private int searchType = -1;
	private String descriptionPattern;
	/**
	 * These booleans, like dossierTemplate, start false, so calling recursive(false) and not
	 * calling it leave the same state; unset cannot be told apart from false.
	 */
	private boolean recursive;
	private boolean includeManagedObject;
	private boolean resolveShortcut;
	/**
	 * searchFolders, ownerIds and types are each held as one string; any list inside them is the
	 * caller's to format, and none is parsed here.
	 */
	private String searchFolders;
	private String ownerIds;
	private String types;
	/**
	 * The four time bounds are plain strings stored as given; nothing compares a begin time with
	 * its end time.
	 */
	private String beginCreateTime;
	private String endCreateTime;
	private String beginModifyTime;
	private String endModifyTime;
	private int outputType;
	/**
	 * The four enum criteria stay null until set, so their getters may return null and calling a
	 * method on an unset one throws NullPointerException.
	 */
	private EnumDSSXMLQuickSearchVisibility quickSearchVisibility;
	private EnumDSSXMLQuickSearchCertifiedStatus quickSearchCertifiedStatus;
	private boolean dossierTemplate;
	private String documentTypes;
	private EnumDSSXMLQuickSearchEnabledStatus userEnabledStatus;
	private EnumDSSXMLQuickSearchMode quickSearchMode;
	private String targetUserGroupId;
	private String sXProjIDs;
	/**
	 * sourceObjectId and sourceObjectProjectId are set separately; setting one leaves the other as
	 * it was.
	 */
	private String sourceObjectId;
	private String sourceObjectProjectId;

	private SynchronousQuickSearch() {
	}

	public String getSessionID() {
		return sessionID;
	}

	public int getQuickSearchCmd() {
		return quickSearchCmd;
	}

	public String getNamePattern() {
		return namePattern;
	}

	public int getStartObject() {
		return startObject;
	}

	public int getCount() {
		return count;
	}

	public int getSearchType() {
		return searchType;
	}

	public String getDescriptionPattern() {
		return descriptionPattern;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public boolean isIncludeManagedObject() {
		return includeManagedObject;
	}

	public boolean isResolveShortcut() {
		return resolveShortcut;
	}

	public String getSearchFolders() {
		return searchFolders;
	}

	public String getOwnerIds() {
		return ownerIds;
	}

	public String getTypes() {
		return types;
	}

	public String getBeginCreateTime() {
		return beginCreateTime;
	}

	public String getEndCreateTime() {
		return endCreateTime;
	}

	public String getBeginModifyTime() {
		return beginModifyTime;
	}

	public String getEndModifyTime() {
		return endModifyTime;
	}

	public int getOutputType() {
		return outputType;
	}

	public EnumDSSXMLQuickSearchVisibility getQuickSearchVisibility() {
		return quickSearchVisibility;
	}

	public EnumDSSXMLQuickSearchCertifiedStatus getQuickSearchCertifiedStatus() {
		return quickSearchCertifiedStatus;
	}

	public boolean isDossierTemplate() {
		return dossierTemplate;
	}

	public String getDocumentTypes() {
		return documentTypes;
	}

	public EnumDSSXMLQuickSearchEnabledStatus getUserEnabledStatus() {
		return userEnabledStatus;
	}

	public EnumDSSXMLQuickSearchMode getQuickSearchMode() {
		return quickSearchMode;
	}

	public String getTargetUserGroupId() {
		return targetUserGroupId;
	}

	/**
	 * The getter capitalizes the leading s, so the property reads as SXProjIDs while the setter
	 * keeps sXProjIDs.
	 */
	public String getSXProjIDs() {
		return sXProjIDs;
	}

	public String getSourceObjectId() {
		return sourceObjectId;
	}

	public String getSourceObjectProjectId() {
		return sourceObjectProjectId;
	}

	public static class Builder {
		/**
		 * One instance per Builder: reusing a Builder after build changes the search already
		 * handed out.
		 */
		private final SynchronousQuickSearch params = new SynchronousQuickSearch();

		public Builder sessionID(String sessionID) {
			params.sessionID = sessionID;
			return this;
		}

		public Builder quickSearchCmd(int quickSearchCmd) {
			params.quickSearchCmd = quickSearchCmd;
			return this;
		}

		public Builder namePattern(String namePattern) {
			params.namePattern = namePattern;
			return this;
		}

		public Builder startObject(int startObject) {
			params.startObject = startObject;
			return this;
		}

		public Builder count(int count) {
			params.count = count;
			return this;
		}

		public Builder searchType(int searchType) {
			params.searchType = searchType;
			return this;
		}

		public Builder descriptionPattern(String descriptionPattern) {
			params.descriptionPattern = descriptionPattern;
			return this;
		}

		public Builder recursive(boolean recursive) {
			params.recursive = recursive;
			return this;
		}

		public Builder includeManagedObject(boolean includeManagedObject) {
			params.includeManagedObject = includeManagedObject;
			return this;
		}

		public Builder resolveShortcut(boolean resolveShortcut) {
			params.resolveShortcut = resolveShortcut;
			return this;
		}

		public Builder searchFolders(String searchFolders) {
			params.searchFolders = searchFolders;
			return this;
		}

		public Builder ownerIds(String ownerIds) {
			params.ownerIds = ownerIds;
			return this;
		}

		public Builder types(String types) {
			params.types = types;
			return this;
		}

		public Builder beginCreateTime(String beginCreateTime) {
			params.beginCreateTime = beginCreateTime;
			return this;
		}

		public Builder endCreateTime(String endCreateTime) {
			params.endCreateTime = endCreateTime;
			return this;
		}

		public Builder beginModifyTime(String beginModifyTime) {
			params.beginModifyTime = beginModifyTime;
			return this;
		}

		public Builder endModifyTime(String endModifyTime) {
			params.endModifyTime = endModifyTime;
			return this;
		}

		public Builder outputType(int outputType) {
			params.outputType = outputType;
			return this;
		}

		public Builder quickSearchVisibility(EnumDSSXMLQuickSearchVisibility quickSearchVisibility) {
			params.quickSearchVisibility = quickSearchVisibility;
			return this;
		}

		public Builder quickSearchCertifiedStatus(EnumDSSXMLQuickSearchCertifiedStatus quickSearchCertifiedStatus) {
			params.quickSearchCertifiedStatus = quickSearchCertifiedStatus;
			return this;
		}

		public Builder dossierTemplate(boolean dossierTemplate) {
			params.dossierTemplate = dossierTemplate;
			return this;
		}

		public Builder documentTypes(String documentTypes) {
			params.documentTypes = documentTypes;
			return this;
		}

		public Builder userEnabledStatus(EnumDSSXMLQuickSearchEnabledStatus userEnabledStatus) {
			params.userEnabledStatus = userEnabledStatus;
			return this;
		}

		public Builder quickSearchMode(EnumDSSXMLQuickSearchMode quickSearchMode) {
			params.quickSearchMode = quickSearchMode;
			return this;
		}

		public Builder targetUserGroupId(String targetUserGroupId) {
			params.targetUserGroupId = targetUserGroupId;
			return this;
		}

		/**
		 * Stored as given, with no check of the comma-separated form.
		 */
		public Builder sXProjIDs(String sXProjIDs) {
			params.sXProjIDs = sXProjIDs;
			return this;
		}

		public Builder sourceObjectId(String sourceObjectId) {
			params.sourceObjectId = sourceObjectId;
			return this;
		}

		public Builder sourceObjectProjectId(String sourceObjectProjectId) {
			params.sourceObjectProjectId = sourceObjectProjectId;
			return this;
		}

		/**
		 * A second build returns the same object, so two searches from one Builder are never
		 * independent.
		 */
		public SynchronousQuickSearch build() {
			return params;
		}
	}
}
