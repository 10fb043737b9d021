package com.brabevex.common.javafx.gui;

/**
 * Gives access to the primary window and shared application services.
 */
public
interface ServiceProvider {
    PrimaryWindow getPrimary();
    ct.settings.ClusterDirectoryResolver getSettings();
    ct.scheduling.TaskScheduler getScheduler();
    ct.model.AppModel getModel();
    ct.config.ConfigHomeLocator getTheme();
}
