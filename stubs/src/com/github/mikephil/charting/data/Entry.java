// Stand-in for the charting library's chart entry (not served); nothing is called on it.
package com.github.mikephil.charting.data;

public class Entry {
}
