package com.telvolio.webapp.modes;

import java.util.List;

/**
 * The navigation menu of assets/nav_menu.json.
 */
public class NavMenuConfig {
    private List<NavigtionMenu> navigtionMenu;

    public List<NavigtionMenu> getNavigtionMenu() {
        return navigtionMenu;
    }

    public static class NavigtionMenu {
        private int id;

        public int getId() {
            return id;
        }
    }
}
