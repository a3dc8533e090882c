package com.ralrerix.utils;

/**
 * Names one object for the server: its ID, its type and the project it belongs to.
 */
public class ObjectIdTypeAndProjectId
{
	private final String objectId;
	private final int objectType;
	private final String projectId;

	public ObjectIdTypeAndProjectId(String objectId, int objectType, String projectId)
	{
		this.objectId = objectId;
		this.objectType = objectType;
		this.projectId = projectId;
	}

	public String getObjectId()
	{
		return objectId;
	}

	public int getObjectType()
	{
		return objectType;
	}

	public String getProjectId()
	{
		return projectId;
	}
}
