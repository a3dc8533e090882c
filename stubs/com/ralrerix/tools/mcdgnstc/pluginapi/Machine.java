/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.Machine, part of the plug-in API of the health-center
 * diagnostics agent (another program of the maker, not available). Only the members the operations
 * console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.pluginapi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A machine of the health-center topology with its products.
 */
public class Machine {

    private final String mName;
    private final List<Product> mProducts = new ArrayList<Product>();
    private final System mSystem;

    public Machine(System system, String name) {
        mSystem = system;
        mName = name;
    }

    public String GetName() {
        return mName;
    }

    public void Add(Product product) {
        mProducts.add(product);
    }

    public Product GetProduct(String name) {
        for (Product product : mProducts) {
            if (product.GetName().equalsIgnoreCase(name)) {
                return product;
            }
        }
        return null;
    }

    /** The products with at least one item of those types. */
    public Collection<Product> GetAllProductsOfType(System.SystemCheckTypes types) throws DiagnosticException {
        List<Product> result = new ArrayList<Product>();
        for (Product product : mProducts) {
            if (!product.GetAllKnowledgeItemsOfTypeEx(types).isEmpty()) {
                result.add(product);
            }
        }
        return result;
    }

    public System.WARNING_LEVEL GetWarningLevel(System.SystemCheckTypes types) throws DiagnosticException {
        System.WARNING_LEVEL worst = System.WARNING_LEVEL.WARNING_LEVEL_NOT_CONFIGURED;
        for (Product product : GetAllProductsOfType(types)) {
            worst = System.Worst(worst, product.GetWarningLevel(types));
        }
        return worst;
    }

    /**
     * Copies the configuration of the named products' items to the same items on each target
     * machine. The result has one entry per target and product, keyed "machine:product": "OK", or
     * why nothing was copied there.
     */
    public Map<String, String> CopyProducts(Strings targets, Strings products) {
        Map<String, String> results = new LinkedHashMap<String, String>();
        for (String target : targets.GetStrings()) {
            Machine targetMachine = mSystem.FindMachine(target);
            for (String productName : products.GetStrings()) {
                String key = target + ":" + productName;
                if (targetMachine == null) {
                    results.put(key, "The machine is not in the topology.");
                    continue;
                }
                Product source = GetProduct(productName);
                Product dest = targetMachine.GetProduct(productName);
                if (source == null || dest == null) {
                    results.put(key, "The product is not on " + (source == null ? mName : target) + ".");
                    continue;
                }
                for (KnowledgeItem item : source.GetAllKnowledgeItems()) {
                    for (KnowledgeItem destItem : dest.GetAllKnowledgeItems()) {
                        if (destItem.GetGUIName().equals(item.GetGUIName())) {
                            destItem.SetConfigurationEntries(item.ConfigurationEntriesEx());
                        }
                    }
                }
                results.put(key, "OK");
            }
        }
        return results;
    }
}
