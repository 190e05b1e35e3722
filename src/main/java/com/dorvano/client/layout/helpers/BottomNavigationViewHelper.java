package com.dorvano.client.layout.helpers;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

/**
 * Sets up the operator's bottom navigation: one hidden badge per tab and labels on every tab.
 */
public final class BottomNavigationViewHelper {

    private BottomNavigationViewHelper() {
    }

    /**
     * Adds a hidden BadgeView to each tab's item view; badges.TabBadges shows the counts later.
     */
    public static void initializeBadges(BottomNavigationView navigation) {
        Menu menu = navigation.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            View itemView = navigation.findViewById(menu.getItem(i).getItemId());
            if (itemView instanceof ViewGroup) {
                BadgeView badgeView = new BadgeView(navigation.getContext());
                badgeView.hide();
                ((ViewGroup) itemView).addView(badgeView);
            }
        }
    }

    /**
     * Every tab keeps its label and width, instead of only the selected one.
     */
    public static void disableShiftMode(BottomNavigationView navigation) {
        navigation.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
    }
}
