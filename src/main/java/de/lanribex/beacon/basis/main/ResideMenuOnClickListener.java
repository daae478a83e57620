/*
 * Click handler for one side-menu entry: it keeps the menu, the module id and the activity, and on
 * each click closes the menu, then has the activity switch to that module.
 */
package de.lanribex.beacon.basis.main;

import android.view.View;

import com.special.residemenu.ResideMenu;

import de.lanribex.beacon.basis.modul.ModuleInterface;

/**
 * Klick auf einen Eintrag im Seitenmenü: Menü schließen und das Modul öffnen.
 */
public class ResideMenuOnClickListener implements View.OnClickListener {

    private final ResideMenu menu;
    private final String moduleId;
    private final MainMenuFragmentActivity activity;

    public ResideMenuOnClickListener(ModuleInterface module, ResideMenu menu, String moduleId,
                                     MainMenuFragmentActivity activity) {
        this.menu = menu;
        this.moduleId = moduleId;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        menu.closeMenu();
        activity.changeFragmentTo(moduleId);
    }
}
