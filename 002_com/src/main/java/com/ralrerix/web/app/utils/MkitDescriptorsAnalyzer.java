/*
 * Writes, for each mkv bundle and each supported locale, a JavaScript file of localized descriptor
 * strings. For every locale, process loads that locale's Messages into a shared field. Then, for
 * each mkv bundle, it gathers descriptor ids from the bundle's mkv files, from any startingPoints
 * bundle of the same name and from the matching bundle in the JS XML, and writeBundleFile emits
 * them as window.mkitDescs. findDescriptors finds the ids in {d:N!...} macros and in .getDesc(N,
 * ...) calls, and the text for each id is looked up under the "mstrWeb." prefix. parseCommandLine
 * must run first to set the paths and the customization folder.
 */
package com.ralrerix.web.app.utils;

import com.ralrerix.utils.Customizations;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.MessagesManager;
import com.ralrerix.web.mkit.MkitFileName;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.localization.EnumLocalizationType;
import com.ralrerix.web.objects.localization.WebLocalizationFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MkitDescriptorsAnalyzer extends MkitBundleProcess {

    /**
     * Static, but filled by the constructor, so it is set only once an instance exists; it falls
     * back to en_US alone when the locale list cannot be loaded.
     */
    private static Locale[] SUPPORTED_LOCALES = null;
    private final static String PREFIX = "mstrWeb.";
    /**
     * Matches {d:N!...} up to the first closing brace, and group 1 is the digits, e.g. {d:42!Save}
     * gives 42; the digits may be empty.
     */
    private final static String REGEX_MACRO = "\\{d:(\\d*)!(?:.|^\\})*?\\}";
    /**
     * Group 1 is the digits of the first argument, e.g. obj.getDesc(17, "Cancel") gives 17.
     */
    private final static String REGEX_JS = "\\.getDesc\\((\\d*),[^)]*\\)";

    private final static Pattern patternMacro = Pattern.compile(REGEX_MACRO);
    private final static Pattern patternJS = Pattern.compile(REGEX_JS);

    private String mkvXml;
    private String jsXml;
    private String mkitXml;

    /**
     * Holds the current locale's messages; process sets it before that locale's writes and getDesc
     * reads it, so each write depends on that assignment having come first.
     */
    private Messages messages;

    private static MkitDescriptorsAnalyzer singleton = null;

    public MkitDescriptorsAnalyzer() {
        try {
            SUPPORTED_LOCALES = (Locale[]) WebLocalizationFactory.getInstance()
                    .createManager(null)
                    .getAvailableLocales(64)
                    .get(EnumLocalizationType.WEB_SUPPORTED);
        } catch (WebObjectsException e) {
            SUPPORTED_LOCALES = new Locale[] {new Locale("en", "US")};
            e.printStackTrace();
        }
    }
    
    @Override
    protected boolean process() {
        Map<String, List<MkitFileName>> mkvBundles = MkvBundles.getInstance().getBundles(mkvXml);
        Map<String, List<MkitFileName>> startingPointBundles = MkitBundles.getInstance().getBundles(mkitXml, "startingPoints");
        MkitJavaScriptBundles mkitJavaScriptBundles = MkitJavaScriptBundles.getInstance();
        File xmlFile = new File(jsXml);
        if (!xmlFile.exists()) {
            System.err.println("ERROR: the JS XML file should exist: " + xmlFile.getAbsolutePath());
            return false;
        }
        webBaseFolder = new File(webBase);
        if (!webBaseFolder.exists()) {
            System.err.println("ERROR: the webBase folder should exist: " + webBaseFolder.getAbsolutePath());
            return false;
        }
        // The output folder is the dir from MkvBundles, read after getBundles has loaded the mkv
        // XML above, resolved under the web base; it must already exist.
        bundleOutputFolder = new File(webBaseFolder, MkvBundles.getInstance().getDir());
        if (!bundleOutputFolder.exists()) {
            System.err.println("ERROR: the bundleXml file should exist: " + bundleOutputFolder.getAbsolutePath());
            return false;
        }
        
        // Every bundle is written once per locale; any failed write or IOException ends the whole
        // run with false and leaves the files already written in place.
        for (Locale locale: SUPPORTED_LOCALES) {
            messages = MessagesManager.getInstance().getMessages(locale);
            try {
                for (String bundleName : mkvBundles.keySet()) {
                    
                    //analyze JS bundles and find descriptors usage
                    JavaScriptBundles.JavaScriptBundle jsbundle = mkitJavaScriptBundles.get(bundleName, xmlFile);
                    // A HashSet, so ids found in several files collapse to one entry, and the
                    // entry order in the output is not fixed.
                    Set<String> descriptorKeys = new HashSet<String>();
                    List<MkitFileName> mkvJSList = mkvBundles.get(bundleName);
                    for (MkitFileName item : mkvJSList) {
                        Set<String> keysInCurrentFile = findDescriptors(item.getName());
                        descriptorKeys.addAll(keysInCurrentFile);

                    }

                    if (startingPointBundles.containsKey(bundleName)) {
                        for (MkitFileName item : startingPointBundles.get(bundleName)) {
                            Set<String> keysInCurrentFile = findDescriptors(item.getName());
                            descriptorKeys.addAll(keysInCurrentFile);
                        }
                    }

                    if (jsbundle != null) {
                        for (JavaScriptBundles.JavaScriptFile file : jsbundle.getFiles()) {
                            // Entries in the JS XML give a directory and a file name, which are
                            // joined with '/' into a path under the web base.
                            Set<String> keysInCurrentFile = findDescriptors(file.getPath() + "/" + file.getFilename());
                            descriptorKeys.addAll(keysInCurrentFile);
                        }
                    }

                    // The locale is passed as its LCID; writeBundleFile writes that number into
                    // the file and converts it back to a Locale for the file name.
                    if (!writeBundleFile(descriptorKeys, bundleName, LocaleInfo.convertJavaLocaleToLCID(locale))) {
                        return false;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private boolean writeBundleFile(Set<String> descriptorKeys, String bundleName, int localeId) throws IOException {
        Locale locale = LocaleInfo.convertLCIDToJavaLocale(localeId);
        // The name uses the Locale's toString form, e.g. bundle main with en_US gives
        // main_desc_en_US.js; any existing file is overwritten.
        File f = new File(bundleOutputFolder, bundleName + "_desc_" + locale + ".js");
        FileWriter outputStream = null;

        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        try {
            outputStream = new FileWriter(f, false);
            // Example: ids 42 and 17, where only 42 has the text Say "hi", give
            // window.mkitDescs=[<lcid>,{42:"Say \"hi\"",17:null,}]; with a comma after every
            // entry, including the last.
            outputStream.append("window.mkitDescs=[" + localeId + ",{");
        } catch (FileNotFoundException e) {
            System.out.println("ERROR: unable to open output stream for " + f.getAbsolutePath());
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (!descriptorKeys.isEmpty()) {
            for (String key : descriptorKeys) {
                String value = getDesc(key);
                if (value != null) {
                    outputStream.append(key + ":\"" + value + "\",");
                } else {
                    outputStream.append(key + ":null,");
                }
            }
        }
        try {
            outputStream.write("}];");
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the message for the prefix plus the key, with double quotes backslash-escaped so the
     * text stays inside a JavaScript string literal; returns null when no message exists.
     */
    private String getDesc(String key) {
        if (messages.hasString(PREFIX + key)) {
            return messages.getString(PREFIX + key).replace("\"", "\\\"");
        }
        return null;
    }

    /**
     * A missing file gives a warning and an empty set instead of an error, so one absent file does
     * not stop its bundle.
     */
    private Set<String> findDescriptors(String name) {
        Set<String> keys = new HashSet<String>();
        try {
            File file = new File(webBaseFolder, name);
            if (!file.exists()) {
                System.out.println("WARNING: The file " + file.getAbsolutePath() + " doesn't exist.");
            } else {
                StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                // Lines are joined without separators, so a macro broken across lines is still
                // matched as one.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                Matcher matcher = patternMacro.matcher(sb);
                while (matcher.find()) {
                    // The keys stored are the getPathName results for the captured digits.
                    keys.add(getPathName(matcher.group(1)));
                }
                matcher = patternJS.matcher(sb);
                while (matcher.find()) {
                    keys.add(getPathName(matcher.group(1)));
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return keys;
    }
    
    @Override
    protected boolean parseCommandLine(String[] args) {
        if (args == null) {
            return false;
        }
        
        // MkitDescriptorsAnalyzer mkv.xml webJS.xml mkit.xml webBase
        if (args.length != 4) {
            System.err.println("ERROR: Wrong input argument format!");
            return false;
        }
        
        mkvXml = args[0];
        jsXml = args[1];
        mkitXml = args[2];
        webBase = args[3];
        // The plugins folder under the web base is registered with Customizations here, during
        // argument parsing, so it is set before main calls process.
        Customizations.getInstance().setBaseFolder(webBase + "/plugins");
        return true;
    }
    
    public static MkitDescriptorsAnalyzer getInstance() {
        if (singleton == null) {
            singleton = new MkitDescriptorsAnalyzer();
        }
        return singleton;
    }

    /**
     * Exits with status 1 on bad arguments; otherwise runs process once and ignores its result.
     */
    public static void main(String[] args) {
        MkitDescriptorsAnalyzer processor = MkitDescriptorsAnalyzer.getInstance();
        if (!processor.parseCommandLine(args)) {
            System.exit(1);
        }
        processor.process();
    }
    
}
