// Stand-in for the city list module (com.view.citylist.widget.CityItem): a row of CityListAdapter.
package com.view.citylist.widget;

import java.util.List;

public interface CityItem {

    /** The section key (A-Z or #) the row is sorted and headed by. */
    String getItemForIndex();

    String getDisplayInfo();

    String getDisplayCode();

    /** The next level down (empty when there is none). */
    List<?> getDisplayList();
}
