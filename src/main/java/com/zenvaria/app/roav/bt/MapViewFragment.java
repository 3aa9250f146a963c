package com.zenvaria.app.roav.bt;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The Google map child fragment the find-car screens embed in their map container; they ask it
 * for the map with getMapAsync and tear it down with onDestroyView.
 */
public class MapViewFragment extends SupportMapFragment {
}
