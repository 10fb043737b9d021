/*
 * Bundles accessors for a PrimaryWindow, Scheduler, AppModel, ClusterDirectoryResolver and
 * ConfigHomeLocator in one interface that other GUI code can depend on.
 */
package com.brabevex.common.javafx.gui;

import com.brabevex.common.javafx.gui.util.Scheduler;

import ct.home.ConfigHomeLocator;
import ct.model.AppModel;
import ct.paths.ClusterDirectoryResolver;

public interface ServiceProvider {
    PrimaryWindow getPrimary();
    ClusterDirectoryResolver getSettings();
    Scheduler getScheduler();
    AppModel getModel();
    ConfigHomeLocator getTheme();
}
