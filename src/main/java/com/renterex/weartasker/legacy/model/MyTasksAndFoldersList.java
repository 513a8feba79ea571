/*
 * An ordered list of MyItems that is parsed from, and written back to, a JSON array string. The
 * string constructor turns each array element into a MyItem, recursing into folders, and then
 * numbers the items by index. toString reverses this through createJSONArray and createJSONObject,
 * writing each folder's children as a nested JSON string that the MyItem constructor parses again.
 * Positions are list indexes, while uniqueIDs are separate ids found through getPositionOfTask;
 * drop and swap change positions but leave ids unchanged.
 */
package com.renterex.weartasker.legacy.model;

import com.renterex.weartasker.keys.PreferenceKeys;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTasksAndFoldersList {

    /**
     * Public, so callers can change it without going through add and its id assignment.
     */
    public ArrayList<MyItem> itemList;
    public static final String TAG = "MyTasksAndFoldersList";

    public MyTasksAndFoldersList() {
        itemList = new ArrayList<>();
    }

    public MyTasksAndFoldersList(String JSONArrayString) {
        itemList = new ArrayList<>();

        // An empty string gives an empty list without parsing or numbering.
        if (!JSONArrayString.equals("")) {
            try {

                JSONArray jsonArray = new JSONArray(JSONArrayString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is cast to a JSONObject, and element i becomes item i.
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    MyItem item = new MyItem(jsonObject);
                    itemList.add(item);

                }

            } catch (JSONException e) {
                System.out.println("Migration: Failed to restore task list");
                e.printStackTrace();
            }

            // Ids are set to list indexes after parsing, so three parsed items get ids 0, 1 and 2.
            // Items added before a JSON error are still numbered.
            for (int i = 0; i < itemList.size(); i++) {
                itemList.get(i).setUniqueID(i);
            }
        }

    }

    /**
     * Keeps list order, so array index i holds item i.
     */
    private JSONArray createJSONArray() throws JSONException {
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < itemList.size(); i++) {
            jsonArray.put(createJSONObject(i));
        }

        return jsonArray;
    }

    private JSONObject createJSONObject(int position) throws JSONException {
        JSONObject jObject = new JSONObject();

        if (this.get(position).isFolder()) {
            jObject.put(PreferenceKeys.isFolderKey, true);
            // The children are written as a string, not a nested array, because MyItem reads them
            // back with getString.
            jObject.put(PreferenceKeys.jsonArrayKey, this.get(position).getList().toString());
            jObject.put(PreferenceKeys.nameKey, this.get(position).getName());
        } else {
            jObject.put(PreferenceKeys.nameKey, this.get(position).getName());
            jObject.put(PreferenceKeys.isFolderKey, false);
        }
        // Written for every item, including the default 0.
        jObject.put("ICON_ID", this.get(position).getIconID());

        return jObject;
    }


    /**
     * Unlike add(MyItem), this inserts as-is and assigns no id.
     */
    public void add(int i, MyItem myTask) {
        itemList.add(i, myTask);
    }

    public void add(MyItem myTask) {

        // If uniqueID is not set, set it to size of itemlist
        if (myTask.getUniqueID() == -1) {
            // An unassigned item gets the current size; in a list of 3 it gets id 3.
            myTask.setUniqueID(itemList.size());
        }
        itemList.add(myTask);
    }

    /**
     * The item is removed first, so `to` indexes the shortened list: in [A,B,C], drop(0,2) removes
     * A to give [B,C], then inserts at 2 to give [B,C,A].
     */
    public void drop(int from, int to) {
        MyItem item = get(from);
        remove(from);
        itemList.add(to, item);
    }

    public MyItem get(int i) {
        return itemList.get(i);
    }

    public ArrayList<String> getItemNamesArray() {
        ArrayList<String> nameList = new ArrayList<>();

        for (MyItem item : itemList) {
            nameList.add(item.getName());
        }

        return nameList;
    }

    public String[] getItemNamesStringArray() {
        String[] nameArray = new String[itemList.size()];

        int location = 0;
        for (MyItem item : itemList) {
            nameArray[location] = item.getName();
            location++;
        }

        return nameArray;
    }

    /**
     * Linear search by id; returns -1 when no item has that id.
     */
    public int getPositionOfTask(int uniqueID) {
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).getUniqueID() == uniqueID) {
                return i;
            }
        }
        System.out.println("Migration: Position not found!");
        return -1;
    }

    public void remove(int i) {
        itemList.remove(i);
    }

    public int size() {
        return itemList.size();
    }

    /**
     * Swaps two positions in place; equal indexes return without touching the list.
     */
    public synchronized void swap(int from, int to) {
        if (from == to)
            return;

        final MyItem myTask = itemList.get(from);

        itemList.set(from, itemList.get(to));
        itemList.set(to, myTask);
    }

    @Override
    public String toString() {
        JSONArray jsonArray = null;
        try {
            jsonArray = createJSONArray();
        } catch (JSONException e) {
            System.out.println("Migration: Error creating JSONArray!");
            e.printStackTrace();
        }
        return jsonArray.toString();
    }
}
