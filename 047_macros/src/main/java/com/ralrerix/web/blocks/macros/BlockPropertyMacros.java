package com.ralrerix.web.blocks.macros;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.blocks.BlockContext;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A container to organize a set of BlockPropertyMacros.
 * BlockProperties that use macros must have their getValue() method call
 * expandPropertyValue() to ensure their value is satisfied.
 */
public class BlockPropertyMacros
{
   private Map<String, BlockPropertyMacro> macros = new HashMap<>();

   /*
    * Matches a macro reference of the form {name:arguments}, for example
    * {testVar:anyAtt/VarVal}. The arguments may contain anything but '}'.
    */
   private static final Pattern macroPattern = Pattern.compile("\\{[\\w]+:[^}]+\\}");

   /**
    * Adds an macro to allow access while converting macros in property
    * values in documents.
    *
    * @param macroName
    *           handle used to refer to this macro in XML files. For
    *           example, if the macroName is "testMacro", the macroName
    *           would appear in XML as {testMacro:ignored argument}.
    * @param className
    *           the full classname of the macro. The class must implement
    *           BlockPropertyMacro in order for expansion to work properly.
    * @exception MacroAlreadyExists
    *               when a macro with a given name exists.
    * @exception MacroDoesNotExist
    *               when the class of a macro cannot be found, instantiated
    *               or cast to a BlockPropertyMacro.
    */
   public void addMacro(String macroName, String className)
            throws MacroDoesNotExist, MacroAlreadyExists
   {
      // Names are matched exactly and case-sensitively; a second registration under the same name
      // is refused rather than replacing the first, so registration order decides which class
      // wins.
      if (macros.containsKey(macroName)) {
         BlockPropertyMacro existingMacro = macros.get(macroName);
         throw new MacroAlreadyExists(macroName, existingMacro.getClass()
                  .getName());
      }

      try {
         Class<?> c = Class.forName(className);
         // One instance is created per name and shared by every expansion, so a macro's expand()
         // may run many times on the same object.
         BlockPropertyMacro macro = (BlockPropertyMacro) c.newInstance();
         macros.put(macroName, macro);
      } catch (ClassNotFoundException cne) {
         throw new MacroDoesNotExist(macroName, "Class '" + className
                  + "' is not accessible.");
      } catch (InstantiationException ie) {
         throw new MacroDoesNotExist(macroName, "Cannot create an instance of"
                  + " class '" + className + "'.");
      } catch (IllegalAccessException ie) {
         throw new MacroDoesNotExist(macroName, "Cannot create an instance of"
                  + " class '" + className + "'.");
      } catch (ClassCastException ce) {
         // The cast fails here when the class does not implement BlockPropertyMacro, because the
         // instance is cast before it is stored.
         throw new MacroDoesNotExist(macroName, "Cannot cast an instance of"
                  + " class '" + className + "' to a BlockPropertyMacro.");
      }
   }

   /**
    * Converts all macros in a property value to the corresponding
    * string. A property can contain any number of embedded macros. Unsupported
    * macros are left unchanged.
    *
    * @param rawPropertyValue
    *           text that may include macros
    * @return a string with all properly-formatted macros replaced.
    */
   public String expandPropertyValue(String rawPropertyValue,
            BlockContext blockContext)
   {
      String expandedString = null;

      // A null rawPropertyValue makes matcher() throw; callers must pass a string.
      Matcher find = macroPattern.matcher (rawPropertyValue);
      if (find.find ())
      {
         // The buffer is sized to the input as a starting capacity; expansions may make the result
         // longer or shorter.
         StringBuffer sb = new StringBuffer (rawPropertyValue.length ());
         do
         {
            String macro = find.group ();

            /*
             * Trim the {} from the macro first.
             */
            MacroReference macroRef = parseMacroReference(macro.substring(1, macro.length() - 1));

            if (macroRef != null)
            {
               // The expanded text goes through appendReplacement unescaped, so a '$' or '\' in a
               // macro's result is read as a group reference or escape rather than literal text.
               find.appendReplacement (sb, macroRef.getMacroInstance ().expand (
                        macroRef.getMacroArgs (), blockContext));
            } else
            {
               /*
                * Unknown macros are kept in the string as they are. Any '$'
                * is escaped so that Matcher.appendReplacement() does not
                * treat it as a group reference.
                */
               find.appendReplacement (sb, StringUtils.replaceCharsWithStrings (
                        macro, new char []
               {
                  '$'
               }, new String []
               {
                  "\\$"
               }));
            }
         } while (find.find ());
         // Copies the text after the last match, which would otherwise be dropped.
         find.appendTail (sb);
         expandedString = sb.toString ();

      } else {
         // With no match the input string itself is returned, not a copy.
         expandedString = rawPropertyValue;
      }
      return expandedString;
   }

   /**
    * Returns true only if the string contains a macro reference.
    */
   public static boolean containsMacro(String rawPropertyValue)
   {
      // Quick check to make sure that we even have to use a
      // pattern matcher on this string
      if (rawPropertyValue.indexOf('{') == -1)
         return false;

      // The '{' check above only skips strings that cannot match; a string with '{' still needs
      // the full pattern, e.g. "{a}" has no ':' and returns false.
      Matcher find = macroPattern.matcher (rawPropertyValue);
      return find.find();
   }

   /**
    * Takes the string inside the "{" and "}" characters and creates a
    * MacroReference with the parsed values, if the macro type is supported.
    */
   private MacroReference parseMacroReference (String macroString)
   {
      MacroReference macroRef = null;

      // First, we must find the type of macro
      int separatorPos;
      // A ':' at position 0 gives an empty name, which is rejected here; the pattern already
      // requires at least one word character before the colon, so in practice this only guards
      // direct calls.
      if ((separatorPos = macroString.indexOf (':')) > 0)
      {
         // Only the first ':' separates name from arguments, so "{a:b:c}" calls macro "a" with
         // arguments "b:c".
         String macroVariable = macroString.substring (0, separatorPos);
         String macroArgs = macroString.substring (separatorPos + 1);

         if (macros.containsKey (macroVariable))
         {
            macroRef = new MacroReference (macroVariable, macroArgs, macros
                     .get (macroVariable));
         }
      }
      return macroRef;
   }

   /**
    * Holds a resolved reference; the macro name passed in is not kept.
    */
   private static class MacroReference
   {
      private String macroArgs;
      private BlockPropertyMacro macroInstance;

      public MacroReference (String macroName, String macroArgs,
               BlockPropertyMacro macroInstance)
      {
         this.macroArgs = macroArgs;
         this.macroInstance = macroInstance;
      }

      public String getMacroArgs ()
      {
         return macroArgs;
      }

      public BlockPropertyMacro getMacroInstance ()
      {
         return macroInstance;
      }
   }
}
