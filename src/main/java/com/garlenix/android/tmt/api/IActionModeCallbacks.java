/*
 * Selection operations that action mode calls on a list adapter.
 */
package com.garlenix.android.tmt.api;

import java.util.List;

public interface IActionModeCallbacks {
    public void selectAll();
    public void clearSelection();
    public List<Object> getSelectedListItems();
    public void setItems(List<?> items);
    public void setSelectedListItem(Object item, boolean isSelected);
}
