/*
 * Holds one entry of a legacy task tree: a named item that is either a plain task or a folder
 * carrying its own nested MyTasksAndFoldersList, plus an icon id and an id given by its owning
 * list. For folders, the JSON constructor hands the nested array string to MyTasksAndFoldersList,
 * which builds further MyItems, so a whole tree is restored recursively.
 */
package com.renterex.weartasker.legacy.model;

import com.renterex.weartasker.keys.PreferenceKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class MyItem {
    private String itemName;
    private MyTasksAndFoldersList list;
    private boolean isFolder;
    /**
     * -1 means not yet assigned; MyTasksAndFoldersList.add replaces it with the list size, and the
     * list's string constructor sets it to the item's index.
     */
    private int uniqueID = -1;
    /**
     * Stays 0 when the JSON has no ICON_ID entry.
     */
    private int iconID = 0;

    public MyItem(JSONObject json) {
        try {
            this.itemName = json.getString(PreferenceKeys.nameKey);

            if (json.getBoolean(PreferenceKeys.isFolderKey)) {
                isFolder = true;
                // A folder's children are stored as a JSON string under jsonArrayKey rather than
                // as a nested array, matching how createJSONObject writes them.
                list = new MyTasksAndFoldersList(json.getString(PreferenceKeys.jsonArrayKey));
            } else {
                isFolder = false;
            }

            // If the item has an icon, set the correct icon id
            if (json.has("ICON_ID"))
                iconID = json.getInt("ICON_ID");

        } catch (JSONException e) {
            // Fields read before the failing key are kept, so a missing folder flag leaves
            // isFolder false and list null.
            System.out.println("Migration: Error creating MyItem from JSONObject");
            e.printStackTrace();
        }
    }

    public MyItem(String name, boolean isFolder) {
        this.itemName = name;
        this.isFolder = isFolder;
        // Plain tasks keep list as null.
        if (isFolder)
            list = new MyTasksAndFoldersList();
    }

    public int getIconID() {
        return iconID;
    }

    // Only folders have a list
    public MyTasksAndFoldersList getList() {
        // Logs and returns null for a non-folder.
        if (isFolder)
            return list;
        else
            System.out.println("Migration: Not a folder!");
        return null;
    }

    public String getName() {
        return this.itemName;
    }

    public int getUniqueID() {
        return this.uniqueID;
    }

    public boolean isFolder() {
        return this.isFolder;
    }

    public void setIconID(int id) {
        this.iconID = id;
    }

    public void setIsFolder(boolean isFolder) {
        this.isFolder = isFolder;
    }

    public void setList(MyTasksAndFoldersList list) {
        this.list = list;
    }

    public void setName(String name) {
        this.itemName = name;
    }

    public void setUniqueID(int uniqueID) {
        this.uniqueID = uniqueID;
    }


}
