// Stand-in for the city list module (com.view.citylist.widget.CityListItem): a city row of CityListAdapter.
package com.view.citylist.widget;

public interface CityListItem extends CityItem {
}
