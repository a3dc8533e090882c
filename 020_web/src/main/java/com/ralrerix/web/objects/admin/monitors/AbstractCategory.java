package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * An abstract class for Categories. Implements Category and extends
 * AbstractNameMessageLocalizable.
 */
public abstract class AbstractCategory extends
		AbstractNameMessageLocalizable implements Category
{
    //============================= INTERNALS ===============================
    // ===================================
    // DECLARATIONS -
    // (instance fields)
    // ===================================
    private String name;
    /**
     * Never null after construction, because the constructor maps null to an empty string.
     */
    private String helpMessage;
    private ArrayList instanceList;

    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.AbstractCategory";

    // ===================================
    // OPERATIONS - PUBLIC METHODS
    // (instance methods)
    // ===================================

    /**
     * Creates an AbstractCategory object.
     * 
     * @param name
     *            A String containing the name of this Category.
     * @param helpMessage
     *            The help message for this Category.
     */
    protected AbstractCategory(String name, String helpMessage)
    {
        // The name is stored as given and may be null; only helpMessage is defaulted.
        this.name = name;
        this.helpMessage = helpMessage;
        // Replacing null with "" means getHelpMessage never returns null, and toString prints
        // "hmsg=" instead of "hmsg=null".
        if (this.helpMessage == null)
        {
            this.helpMessage = "";
        }
        instanceList = new ArrayList();
    }

    // ===================================
    // OPERATIONS - PROTECTED METHODS
    // (instance methods)
    // ===================================

    /**
     * Appends the given Instance to the end of the list. This method is meant
     * to be called by derived classes to add Instances to the list.
     * 
     * @param instance
     *            The Instance to add.
     */
    protected void add(Instance instance)
    {
        // This uses the same lock as every reader, so an add from a derived class is never seen
        // half-done by a concurrent lookup.
        synchronized (instanceList)
        {
            instanceList.add(instance);
        }
    }

    /**
     * Removes the given Instance from the list.
     * 
     * @param instance
     *            The Instance to remove.
     */
    protected void remove(Instance instance)
    {
        synchronized (instanceList)
        {
            // indexOf returns an int, so the remove(int) overload is called. Only the first equal
            // Instance is removed. If the Instance is absent, indexOf gives -1 and remove throws
            // IndexOutOfBoundsException.
            instanceList.remove(instanceList.indexOf(instance));
        }
    }

    // ================================================
    /**
     * Returns the Instance stored at the given position in the Category list.
     * 
     * @param position
     *            The position of the Instance to return, zero-based.
     * @return The Instance at the given position.
     */
    public Instance get(int position)
    {
        Instance result = null;
        // The guard avoids building the String.valueOf argument when FINE logging is off.
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "get", "ENTRY",
                    String.valueOf(position));
        }
        synchronized (instanceList)
        {
            // An out-of-range position throws IndexOutOfBoundsException. ENTRY is logged but
            // RETURN is not.
            result = (Instance) instanceList.get(position);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "get", "RETURN", result);
        }
        return result;
    }

    /**
     * Returns the Instance with the given name from the collection.
     * 
     * @param name
     *            The name of the Instance to return, case-sensitive. Cannot be
     *            null.
     * @return The Instance with the given name.
     * @throws IllegalArgumentException
     *             Thrown if no Instances in the collection match the given
     *             name.
     */
    public Instance getItemByName(String name)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getItemByName", "ENTRY",
                    name);
        }
        Instance result = null;
        // The finally block logs RETURN for both outcomes. On the not-found path result is still
        // null, so null is logged just before the exception reaches the caller.
        try
        {
            synchronized (instanceList)
            {
                Instance i = null;
                int j;
                // Linear scan; when names repeat, the first match wins. A null name throws
                // NullPointerException once the list holds at least one Instance.
                for (j = 0; j < instanceList.size(); j++)
                {
                    // search for the instance in instanceList
                    i = (Instance) instanceList.get(j);
                    // if the instance is found
                    if (name.equals(i.getName()))
                    {
                        result = i;
                        return result;
                    }
                }

                throw new IllegalArgumentException(
                        "Item with given name not found in collection.");
            }
        } finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE, CLASSNAME, "getItemByName",
                        "RETURN", result);
            }
        }
    }

    /**
     * Returns the number of Instances in this collection. This function does
     * not throw an error if calling methods in the collection throws one.
     * 
     * @return The number of Instances in the collection.
     */
    public int size()
    {
        int result = -1;
        synchronized (instanceList)
        {
            result = instanceList.size();
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value",
                    String.valueOf(result));
        }
        return result;
    }

    /**
     * Returns true if the collection of elements is empty and false if not.
     * This function does not throw an error if calling the methods in the
     * collection throws one.
     * 
     * @return true if the collection is empty.
     */
    public boolean isEmpty()
    {
        boolean result = false;
        synchronized (instanceList)
        {
            result = instanceList.isEmpty();
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "isEmpty", "Property value",
                    String.valueOf(result));
        }
        return result;
    }

    /**
     * Returns an enumeration of elements in the collection. If this function
     * throws an error or reports failure it will not return an element.
     * 
     * @return An enumeration of the collection.
     */
    public Enumeration elements()
    {
        Enumeration result;
        synchronized (instanceList)
        {
            // The lock is held only while the enumeration is created, not while the caller walks
            // it.
            result = Collections.enumeration(instanceList);
        }
        return result;
    }

    /**
     * Returns the name of the Category.
     * 
     * @return The name of the Category.
     */
    public String getName()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getName", "Property value",
                    name);
        }
        return name;
    }

    /**
     * Returns the HelpMessage for this category.
     * 
     * @return The help message for this category.
     */
    public String getHelpMessage()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getHelpMessage",
                    "Property value", helpMessage);
        }
        return helpMessage;
    }

    /**
     * Returns a string representation of the object.
     * 
     * @return A string representation of the object.
     */
    public String toString()
    {
        // Example: name "CPU" with a null help message gives "n=CPU hmsg=".
        return "n=" + name + " hmsg=" + helpMessage;
    }
}
