package com.ralrerix.web.app;

import com.ralrerix.utils.xml.DefaultMessageRouter;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockRegistry;
import com.ralrerix.web.config.CustomThreshold;
import com.ralrerix.web.config.CustomThresholdBand;
import com.ralrerix.web.config.CustomThresholdBandList;
import com.ralrerix.web.config.CustomThresholdList;
import com.ralrerix.web.config.CustomThresholdsInfo;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Turns the configured custom threshold bands into a Block tree whose toString is sent to the
 * client.
 */
public class CustomThresholdsHelper
{    
    protected static String ENUM_TYPE_COLOR = "C";
    protected static String ENUM_TYPE_IMAGE = "I";
    protected static String PROP_COLOR = "color";
    protected static String PROP_IMAGE = "image";
    protected static String PROP_ID = "id";
    protected static String PROP_TITLE = "title";
    protected static String PROP_COMBINED_IMAGE_URL = "combinedImageUrl";
    protected static String PROP_BANDS = "bands";
    protected static String PROP_START = "start";
    protected static String PROP_END = "end";
    protected static String PROP_BACKGROUND_COLOR = "bc";
    protected static String PROP_URL = "url";
    
    /**
     * An entry point for use as a command line tool.</br>
     * <b>args[0]</b> - a filename of the thresholds config file</br>
     * <b>args[1]</b> - a filename to which the blockjson string should be 
     * written</br>
     * <b>args[2]</b> - a filename of the block factory catalog file</br> 
     */
    static public void main(String[] args)
    {
        String thresholdFile = args[0];
        String outputFile = args[1];
        String blockFactoryFile = args[2];
        
        try
        {
            
            setUpBlockFactory(blockFactoryFile);
        }
        catch (Exception ex)
        {
            // Setup and load failures are rethrown with the file name so the failing input can be
            // found.
            throw new WebAppConfigurationRuntimeException("Error initializing Block library from: " + blockFactoryFile + ". " + ex.getMessage());
        }
        
        CustomThresholdsInfo thresholds = new CustomThresholdsInfo();
        try
        {
            thresholds.load(thresholdFile);
        }
        catch (Exception ex)
        {
            throw new WebAppConfigurationRuntimeException("Error initializing CustomThreshold file from: " + thresholdFile + ". " + ex.getMessage());
        }
       
        PrintWriter outputWriter = null;
        try
        {
            // An existing output file is overwritten.
            outputWriter = new PrintWriter(new BufferedWriter(new FileWriter(outputFile)));
            Block thresholdBlock = CustomThresholdsHelper.createThresholdBlock(thresholds);
            outputWriter.println(thresholdBlock.toString());
        }
        catch (IOException ex)
        {
            throw new WebAppConfigurationRuntimeException(ex);
        }
        finally
        {
            if (outputWriter != null)
            {
                // Closing flushes the buffered writer. Without it, the output file could stay
                // empty.
                outputWriter.close();
            }
        }
    }

    /**
     * Get BlockJSONString from the CustomThreshold images from PageManager
     */
    public static String generateCustomThresholdsJSON(AppContext appContext)
    {
        CustomThresholdsInfo customThresholdsInfo = appContext.getPageManager().getThresholds();
        
        Block mainBlock = createThresholdBlock(customThresholdsInfo);
        
        return mainBlock.toString();
    }

    /**
     * Constructs all color threshold Bands and image threshold Bands and
     * reference them under main block with property name "color" and "image".
     */
    private static Block createThresholdBlock(CustomThresholdsInfo customThresholdsInfo)
    {
        Block mainBlock = BlockFactory.getInstance().newBlock();
        
        CustomThresholdBandList colorThresholdList = customThresholdsInfo.getCustomThresholdColorBandList();
        BlockList colorBandsBlockList = createThresholdBandList(colorThresholdList, ENUM_TYPE_COLOR);
        mainBlock.setOrCreateProperty(PROP_COLOR, "List", colorBandsBlockList);
 
        CustomThresholdBandList imageThresholdList = customThresholdsInfo.getCustomThresholdImageBandList();
        BlockList imageBandsBlockList = createThresholdBandList(imageThresholdList, ENUM_TYPE_IMAGE);
        mainBlock.setOrCreateProperty(PROP_IMAGE, "List", imageBandsBlockList);
        
        return mainBlock;
    }

    /**
     * Each BandList has multiple Bands, each Band has multiple CustomThreshold
     * references. This method creates a block list with one block per Band,
     * each holding a "bands" list with one block per CustomThreshold.
     */
    private static BlockList createThresholdBandList(CustomThresholdBandList thresholdBandList, String typeString)
    {
        BlockList bandsBlockList = BlockFactory.getInstance().newBlockList();
        for (int elementIndex = 0; elementIndex < thresholdBandList.size(); elementIndex++)
        {
            CustomThresholdBand band = thresholdBandList.getCustomThresholdBand(elementIndex);
            
            Block bandBlock = BlockFactory.getInstance().newBlock();
            // The id is the type letter plus the band's position, for example "C0" or "I2", so
            // reordering bands changes the ids.
            bandBlock.setOrCreateProperty(PROP_ID, "String", typeString + elementIndex);
            bandBlock.setOrCreateProperty(PROP_TITLE, "String", band.getTitle());
            // Only image bands carry a combined image URL.
            if (typeString == ENUM_TYPE_IMAGE)
            {
                bandBlock.setOrCreateProperty(PROP_COMBINED_IMAGE_URL, "String", band.getCombinedImageURL());
            }

            BlockList thresholdBlockList = BlockFactory.getInstance().newBlockList();
            bandBlock.setOrCreateProperty(PROP_BANDS, "List", thresholdBlockList);
            CustomThresholdList thresholdList = band.getCustomThresholdList();

            for (int j = 0; j < thresholdList.size(); j++)
            {
                CustomThreshold threshold = thresholdList.getCustomThreshold(j);
                
                Block thresholdBlock = BlockFactory.getInstance().newBlock();
                thresholdBlock.setOrCreateProperty(PROP_START, "String", threshold.getStartValue());
                thresholdBlock.setOrCreateProperty(PROP_END, "String", threshold.getEndValue());
                // Color thresholds carry a background color under "bc"; every other type carries
                // an image URL.
                if (typeString == ENUM_TYPE_COLOR)
                {
                    thresholdBlock.setOrCreateProperty(PROP_BACKGROUND_COLOR, "String", threshold.getBackgroundColor());
                }
                else
                {
                    thresholdBlock.setOrCreateProperty(PROP_URL, "String", threshold.getImageURL());
                }
                thresholdBlockList.add(thresholdBlock);
            }
            bandsBlockList.add(bandBlock);
        }
        return bandsBlockList;
    }
    
    private static void setUpBlockFactory(String blockConfigFile) throws Exception
    {
        // The error callback only passes messages on to DefaultMessageRouter.
        BlockRegistry blockRegistry = BlockRegistry.loadConfigurationFile(blockConfigFile, new DefaultMessageRouter() {
            public void error(String msg)
            {
                super.error(msg);
            }
        });
        // The registry is installed only after a clean load, so a failed load never replaces the
        // factory's registry.
        if (blockRegistry.hasException())
        {
            throw blockRegistry.getException();
        } 
        BlockFactory.getInstance().setBlockRegistry(blockRegistry);
    }
}
