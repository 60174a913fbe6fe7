package com.elrezo.android.manager;

/**
 * Application-wide holder created once in CheckApplication.onCreate and reached through
 * CheckApplication.getResourcesManager(). It keeps no state of its own.
 */
public class ResourcesManager {

}
