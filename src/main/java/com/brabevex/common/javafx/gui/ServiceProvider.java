package com.brabevex.common.javafx.gui;

/**
 * Gives access to the primary window and shared application services.
 */
public
interface ServiceProvider {
    PrimaryWindow getPrimary();
    ct.paths.ClusterDirectoryResolver getSettings();
    com.brabevex.common.javafx.gui.util.Scheduler getScheduler();
    ct.model.AppModel getModel();
    ct.home.ConfigHomeLocator getTheme();
}
