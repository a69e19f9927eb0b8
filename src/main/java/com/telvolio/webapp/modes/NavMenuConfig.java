/*
 * Exposes a list of menu entries, each with an int id, through getters only. With no setters, the
 * fields are filled by reflection, as GsonUtils.jsonToBean does by field name, so the JSON keys
 * must read navigtionMenu and id as spelled.
 */
package com.telvolio.webapp.modes;

import java.util.List;

/**
 * The navigation menu of assets/nav_menu.json.
 */
public class NavMenuConfig {
    private List<NavigationMenu> navigtionMenu;

    public List<NavigationMenu> getNavigtionMenu() {
        return navigtionMenu;
    }

    public static class NavigationMenu {
        private int id;

        public int getId() {
            return id;
        }
    }
}
