/*
 * Builds one ForumModule per entry of the settings' modules array, copying id, name and url, and
 * keeps the modules in file order. The first module is active from the start, and setActiveModule
 * switches modules by id.
 */
package com.wellaren.context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import lib.common.data.forum.ForumModule;

/**
 * The forum modules of the settings file, and the one the user is in.
 */
public class ModuleManager {
    public final List<ForumModule> modules = new ArrayList<ForumModule>();
    public ForumModule activeModule;

    public ModuleManager(JSONArray settings) throws JSONException {
        for (int i = 0; i < settings.length(); i++) {
            JSONObject entry = settings.getJSONObject(i);
            ForumModule module = new ForumModule();
            module.id = entry.getLong("id");
            module.name = entry.getString("name");
            module.url = entry.getString("url");
            modules.add(module);
        }
        // An empty modules array makes get(0) throw, so the settings must list at least one
        // module.
        activeModule = modules.get(0);
    }

    public ForumModule getModule(long moduleId) {
        for (ForumModule module : modules) {
            if (module.id == moduleId) {
                return module;
            }
        }
        return null;
    }

    public void setActiveModule(long moduleId) {
        // An id with no match sets activeModule to null.
        activeModule = getModule(moduleId);
    }
}
