// Stand-in for the charting library's view port handler (not served); nothing is called on it.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
