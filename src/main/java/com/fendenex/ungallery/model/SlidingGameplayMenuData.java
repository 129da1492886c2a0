/*
 * Holds a name, an id and four int ids for active and inactive icons and backgrounds.
 * DESCENDING_COMPARATOR is the only ordering that looks at any field.
 */
package com.fendenex.ungallery.model;

import java.util.Comparator;

public class SlidingGameplayMenuData implements Comparable<SlidingGameplayMenuData> {

    // Orders by id, smallest first
    public static final Comparator<SlidingGameplayMenuData> DESCENDING_COMPARATOR = new Comparator<SlidingGameplayMenuData>() {
        @Override
        public int compare(SlidingGameplayMenuData emp1, SlidingGameplayMenuData emp2) {
            // A negative result puts emp1 first. For ids 3 and 7 it returns -4, so 3 sorts before
            // 7.
            return emp1.getId()-emp2.getId();
        }};

    private String name;
    private int id;
    private int activeIconId;
    private int inactiveIconBackgroundId;
    private int activeBackgroundId;
    private int inactiveIconId;

    public int getInActiveIconId() {
        return inactiveIconId;
    }

    public void setInActiveIconId(int inactiveIconId) {
        this.inactiveIconId = inactiveIconId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getActiveIconId() {
        return activeIconId;
    }

    public void setActiveIconId(int activeIconId) {
        this.activeIconId = activeIconId;
    }

    public int getInactiveIconBackgroundId() {
        return inactiveIconBackgroundId;
    }

    /**
     * The parameter is named inactiveBackgroundId, but it sets inactiveIconBackgroundId.
     */
    public void setInactiveIconBackgroundId(int inactiveBackgroundId) {
        this.inactiveIconBackgroundId = inactiveBackgroundId;
    }

    public int getActiveBackgroundId() {
        return activeBackgroundId;
    }

    public void setActiveBackgroundId(int activeBackgroundId) {
        this.activeBackgroundId = activeBackgroundId;
    }

    @Override
    public int compareTo(SlidingGameplayMenuData o) {
        // Every pair compares equal. Sorting by this natural order leaves a list as it was,
        // because Collections.sort is stable. To order by id, sort with DESCENDING_COMPARATOR.
        return 0;
    }
}
