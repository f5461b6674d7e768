/*
 * Row operations on a list screen: delete, import, export and show take the selected objects and
 * return an int, alongside per-row and all-row selection.
 */
package com.garlenix.android.tmt.api;

import java.util.List;

public interface IListView {
    public int deleteSelected(List<Object> selected);
    public void selectAll();
    public void deselectAll();
    public void deselectedListRow(Object o);
    public void selectedListRow(Object o);

    public int importSelected(List<Object> selected);
    public int exportSelected(List<Object> objects);

    public int showSelected(List<Object> objects);
}
