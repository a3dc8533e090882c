/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.Product, part of the plug-in API of the health-center
 * diagnostics agent (another program of the maker, not available). Only the members the operations
 * console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.pluginapi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A product installed on a machine, with its knowledge items.
 */
public class Product {

    private final String mName;
    private final List<KnowledgeItem> mItems = new ArrayList<KnowledgeItem>();

    public Product(String name) {
        mName = name;
    }

    public String GetName() {
        return mName;
    }

    public void Add(KnowledgeItem item) {
        mItems.add(item);
    }

    public Collection<KnowledgeItem> GetAllKnowledgeItems() {
        return new ArrayList<KnowledgeItem>(mItems);
    }

    public Collection<KnowledgeItem> GetAllKnowledgeItemsOfTypeEx(System.SystemCheckTypes types) throws DiagnosticException {
        List<KnowledgeItem> result = new ArrayList<KnowledgeItem>();
        for (KnowledgeItem item : mItems) {
            if (types.Contains(item.GetType())) {
                result.add(item);
            }
        }
        return result;
    }

    /** The worst level of the product's items of those types. */
    public System.WARNING_LEVEL GetWarningLevel(System.SystemCheckTypes types) throws DiagnosticException {
        System.WARNING_LEVEL worst = System.WARNING_LEVEL.WARNING_LEVEL_NOT_CONFIGURED;
        for (KnowledgeItem item : GetAllKnowledgeItemsOfTypeEx(types)) {
            worst = System.Worst(worst, item.GetWarningLevel());
        }
        return worst;
    }
}
