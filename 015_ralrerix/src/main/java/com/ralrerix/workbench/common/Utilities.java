package com.ralrerix.workbench.common;

import com.ralrerix.tools.mautils.utilities.StringUtilities;
import com.ralrerix.workbench.common.guistrings.GUIStrings;

import java.awt.Window;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Utilities provides common dialogs, functions, etc.
 */
public class Utilities
{
	// -----------------------------------------------------------------------
	// ENUMERATION CONSTANTS
	// -----------------------------------------------------------------------
	public static final int enumYesOption = 0;
	/**
	 * These values match JOptionPane.YES_OPTION and NO_OPTION, which MsgBoxYesNo returns.
	 */
	public static final int enumNoOption  = 1;

	// -----------------------------------------------------------------------
	// RETURN CODES FOR VALIDATENAME FUNCTION
	// -----------------------------------------------------------------------
	public static final int DSS_VALID_NAME        = 0;
	/**
	 * These are the codes returned by ValidateNameExtendedList. Only DSS_VALID_NAME is zero.
	 */
	public static final int DSS_EMPTY_NAME        = 1;
	public static final int DSS_INVALID_CHAR_NAME = 2;
	public static final int DSS_INVALID_LONG_NAME = 3;

	// -----------------------------------------------------------------------
	// CONSTANTS
	// -----------------------------------------------------------------------
	private static final int MAX_NAME_LENGTH  = 250;
	private static final int MAX_DESCR_LENGTH = 250;

	// -----------------------------------------------------------------------
	// METHODS:  PUBLIC
	// -----------------------------------------------------------------------
	public static void DisplayErrorMessage(Window parent, String sErrorMessage,
			String sErrorTitle)
	{
		// The MousePointer is created before the modal dialog opens, and RestoreCursor is called
		// only after the dialog returns.
		MousePointer m_oMP = new MousePointer(parent, 0);
		JOptionPane.showMessageDialog(parent,
				StringUtilities.splitString(sErrorMessage),
				GUIStrings.getString(sErrorTitle),
				JOptionPane.ERROR_MESSAGE);
		m_oMP.RestoreCursor();
	}
	/**
	 * Display an information message box.  The parameter sMessage may be a key
	 * used to lookup the actual error message in the message file.
	 */
	public static void MsgBox(Window parent,
			String sMessage,
			String sTitle)
	{
		// The message is looked up as a key first. The title is looked up later, inside
		// MsgBoxNoLocale.
		MsgBoxNoLocale(parent, GUIStrings.getString(sMessage), sTitle);
	}
	/**
	 * Similar to MsgBox except that the message is not looked up in the message
	 * file.  Use when the message is already localized or is generated (for
	 * example, with a SQLException).
	 */
	public static void MsgBoxNoLocale(Window parent,
			String sMessage,
			String sTitle)
	{
		MousePointer m_oMP = new MousePointer(parent, 0);
		//		default message with information icon
		JOptionPane.showMessageDialog(parent,
				StringUtilities.splitString(sMessage),
				GUIStrings.getString(sTitle),
				JOptionPane.INFORMATION_MESSAGE);
		m_oMP.RestoreCursor();
	}
	/**
	 * Display standard Yes/No option dialog box. Returns the option chosen.
	 */
	public static int MsgBoxYesNo(Window parent,
			String sMessage,
			String sTitle)
	{
		return MsgBoxYesNoNoLocale(parent,
				StringUtilities.splitString(GUIStrings.getString(sMessage)),
				sTitle);
	}
	/**
	 * Similar to MsgBoxYesNo except that the message is not looked up in the
	 * message file.  Use when the message is already localized or is generated
	 * (for example, with a SQLException).
	 * Returns the option chosen.
	 */
	public static int MsgBoxYesNoNoLocale(Window parent,
			String sMessage,
			String sTitle)
	{
		int iResult;

		MousePointer m_oMP = new MousePointer(parent, 0);
		// With null options, the look and feel supplies the Yes/No buttons. The result is
		// YES_OPTION (0), NO_OPTION (1), or CLOSED_OPTION (-1) if the dialog is closed.
		iResult = JOptionPane.showOptionDialog(parent,
				StringUtilities.splitString(sMessage),
				GUIStrings.getString(sTitle),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				null,
				null);
		m_oMP.RestoreCursor();
		return iResult;
	}
	// -----------------------------------------------------------------------
	// METHODS:  PUBLIC (STATIC)
	// -----------------------------------------------------------------------
	public static int DisplayOptionalYesNoMessage(Window parent,
			String sApplicationName,
			String sVersion,
			String sMessage,
			String sDockString,
			String sTitle)
	{
		return MsgBoxYesNo(parent, StringUtilities.splitString(sMessage), sTitle);
	}
	/**
	 * MakeStringMessage builds a string based on a resource string, inserting
	 * passed in parameters at the locations indicated in the resource string.
	 * <p>
	 * The key parameter is the string passed to GUIStrings.getString() to obtain
	 * the resource string.
	 * <p>
	 * For example, if:
	 * String xyz = "XYZ abc %1 def %2 lmn %3 xyz %4;"
	 * then,
	 * MakeStringMessage("xyz", p1, p2, p3, p4) ==
	 * String.format("XYZ abc %1$s def %2$s lmn %3$s xyz %4$s;", p1, p2, p3, p4)
	 */
	public static String MakeStringMessage(final String key,
			final String... params)
	{
		int i = 0;
		int nParamIndex = 0;
		String sResult = "";

		// Literal backslash-n sequences become real newlines and right single quotes become
		// apostrophes. This happens before substitution, so parameter values are never altered by
		// it.
		String sTmp = ReplaceString(GUIStrings.getString(key), "\\n", "\n");
		sTmp = ReplaceString(sTmp, "\u2019", "'");

		for (i = 0; i < params.length; i++)
		{
			// Only the first "%n" is replaced, and two characters are removed. For example, "a %1
			// b" with "X" gives "a X b". A parameter with no placeholder is dropped.
			nParamIndex = getParamIndex(i + 1, sTmp);

			if (nParamIndex >= 0) // if parameterIndex not found, skip this param
			{
				sResult = sTmp.substring(0, nParamIndex) + params[i];
				sResult = sResult + sTmp.substring(nParamIndex + 2);
				sTmp = sResult;
			}

		}

		return sTmp;
	}

	private static int getParamIndex(final int parameterNum,
			final String sTmp)
	{
		return sTmp.indexOf("%" + parameterNum);
	}

	public static Vector SplitString(String sInputStr, String sDelim)
	{
		Vector oStrCol = new Vector();

		String sTmpStr = "";
		int nPrevPos = 0;

		int nCurrentPos = 0;

		// Empty input yields an empty Vector.
		if (sInputStr.equals(""))
		{
			return oStrCol;
		}

		do
		{
			nCurrentPos = sInputStr.indexOf(sDelim, nPrevPos);

			if (nCurrentPos > 0)
			{
				sTmpStr = sInputStr.substring(nPrevPos, nCurrentPos);
				oStrCol.add(sTmpStr);
				nPrevPos = nCurrentPos + 1;
			}
		}

		while (nCurrentPos > 0);

		if (nPrevPos < sInputStr.length())
		{
			// Text after the last delimiter becomes the final element. For example, "a,b,c" split
			// on "," gives [a, b, c].
			oStrCol.add(sInputStr.substring(nPrevPos));
		}

		return oStrCol;
	}

	public static long EnsureLong(String sIn)
	{
		// An empty string maps to 0. Any other non-numeric text throws NumberFormatException.
		if (sIn.equals(""))
		{
			return 0;
		}

		else
		{
			return Long.parseLong(sIn);
		}
	}

	public static double EnsureDouble(String sIn)
	{
		// An empty string maps to 0.0. Other unparsable text throws NumberFormatException.
		if (sIn.equals(""))
		{
			return 0;
		}
		else
		{
			return Double.parseDouble(sIn);
		}
	}

	public static String EnsureString(Object oIn)
	{
		// null maps to "", so callers can always use the result as a string.
		if (oIn == null)
		{
			return "";
		}
		else
		{
			return oIn.toString();
		}
	}

	/**
	 * Validate a repository name<p>
	 *
	 * return DSS_VALID_NAME on success.<p>
	 *
	 * return DSS_INVALID_CHAR_NAME if name contains any character<p>
	 * that is invalid for the name.<p>
	 *
	 * return DSS_EMPTY_NAME if name is empty.<p>
	 *
	 * return DSS_INVALID_LONG_NAME if name is too long.
	 */

	public static int ValidateName(String sNewName)
	{
		// The backslash is rejected in addition to the built-in checks.
		String[] sExtendedInvalidObjectsList = new String[]
		{
				"\\"
		};

		return ValidateNameExtendedList(sNewName, sExtendedInvalidObjectsList);
	}

	/**
	 * Validate a repository name plus a special invalid objects list (String[])
	 *
	 * return DSS_VALID_NAME on success.<p>
	 *
	 * return DSS_INVALID_CHAR_NAME if name contains any character<p>
	 * that is invalid for the name.<p>
	 *
	 * return DSS_EMPTY_NAME if name is empty.<p>
	 *
	 * return DSS_INVALID_LONG_NAME if name is too long.
	 */
	public static int ValidateNameExtendedList(String sNewName,
			String[] oInvalidObjectsList)
	{
		int i;

		int iReturnVal = DSS_VALID_NAME;

		// Length is tested first, so an overlong blank name reports DSS_INVALID_LONG_NAME. Because
		// of the trim, a name of only spaces reports DSS_EMPTY_NAME.
		if (sNewName.length() > MAX_NAME_LENGTH)
		{
			iReturnVal = DSS_INVALID_LONG_NAME;
		}
		else if (sNewName.trim().equals(""))
		{
			iReturnVal = DSS_EMPTY_NAME;
		}
		else if (sNewName.indexOf("[") >= 0)
		{
			iReturnVal = DSS_INVALID_CHAR_NAME;
		}
		else if (sNewName.indexOf("]") >= 0)
		{
			iReturnVal = DSS_INVALID_CHAR_NAME;
		}
		else if (sNewName.indexOf("\"") >= 0)
		{
			iReturnVal = DSS_INVALID_CHAR_NAME;
		}
		else
		{
			iReturnVal = DSS_VALID_NAME;
		}

		// A match in the extra list overrides any earlier result, including DSS_EMPTY_NAME or
		// DSS_INVALID_LONG_NAME.
		if (oInvalidObjectsList != null)
		{
			for (i = 0; i < oInvalidObjectsList.length; i++)
			{
				if (sNewName.indexOf( (String) oInvalidObjectsList[i]) >= 0)
				{
					iReturnVal = DSS_INVALID_CHAR_NAME;
					break;
				}
			}
		}

		return iReturnVal;
	}

	/**
	   * Replaces all instances of sFindStr with sReplaceStr in the passed string sInputStr.
	   */
	public static String ReplaceString(String sInputStr, String sFindStr, String sReplacement)
	{
		String sTmpStr = "";

		String sResultStr = "";
		int nPrevPos = 0;

		int nCurrentPos = 0;

		// Empty input returns "". An empty find string returns the input unchanged.
		if (sInputStr.equals(""))
		{
			return sResultStr;
		}

		do
		{
			// an empty find string has nothing to replace
			nCurrentPos = sFindStr.equals("") ? -1 : sInputStr.indexOf(sFindStr, nPrevPos);

			if (nCurrentPos >= 0)
			{
				sTmpStr = sInputStr.substring(nPrevPos, nCurrentPos);
				sResultStr = sResultStr.concat(sTmpStr);
				sResultStr = sResultStr.concat(sReplacement);
				// The search resumes after the match, so the inserted text is never scanned again.
				// Replacing "a" with "aa" still terminates. For example, "1.2.3" with "." replaced
				// by "" gives "123".
				nPrevPos = nCurrentPos + sFindStr.length();
			}
			else
			{
				sTmpStr = sInputStr.substring(nPrevPos, sInputStr.length());
				sResultStr = sResultStr.concat(sTmpStr);
			}
		}

		while (nCurrentPos >= 0);

		return sResultStr;
	}
	/**
	 * DecodeServerVersion takes a string representing a version number and converts it to a double.
	 *
	 * @return The decoded version.
	 */
	public static double DecodeServerVersion(String sIn)
	{
		String sCollapsedSIn = "";
		double dReturnDouble = 0.0;
		int iDecimalPoint = 0;

		// If sIn is empty, we don't know what version it is.
		if (sIn.equals(""))
		{
			return 0.0;
		}
		// iDecimalPoint is used to "compress", or remove, the decimal points.
		iDecimalPoint = sIn.indexOf(".", 0);
		// Digits before the first dot form the integer part, and later dots are removed. For
		// example, "9.0.1" gives 9.01. Input with no dot, or starting with a dot, returns 0.0.
		if (iDecimalPoint > 0)
		{
			sCollapsedSIn = sIn.substring(0, iDecimalPoint) + ".";
			dReturnDouble = Double.parseDouble(sCollapsedSIn + ReplaceString(sIn.substring(iDecimalPoint + 1, sIn.length()),".",""));
		}

		return dReturnDouble;
	}
}
