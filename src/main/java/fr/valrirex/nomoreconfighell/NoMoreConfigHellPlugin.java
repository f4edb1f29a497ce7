/*
 * Starts the plugin when it is enabled. It first writes the default config if none exists. It then
 * builds the config service, then the plugin-control service on top of it, then the GUI manager on
 * top of both. Those single shared instances go to the command handler and the GUI listener, and
 * getters expose them to other classes such as the chat prompts.
 */
package fr.valrirex.nomoreconfighell;

import fr.valrirex.nomoreconfighell.commands.ConfigHellCommand;
import fr.valrirex.nomoreconfighell.gui.GuiListener;
import fr.valrirex.nomoreconfighell.gui.GuiManager;
import fr.valrirex.nomoreconfighell.pluginmanager.PluginControlService;
import fr.valrirex.nomoreconfighell.service.ConfigService;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class NoMoreConfigHellPlugin extends JavaPlugin {
    private ConfigService configService;
    private PluginControlService pluginControlService;
    private GuiManager guiManager;

    @Override
    public void onEnable() {
        // saveDefaultConfig leaves an existing config file untouched, and it runs before the
        // services are built so getConfig already has values.
        saveDefaultConfig();
        this.configService = new ConfigService(this);
        this.pluginControlService = new PluginControlService(this, configService);
        this.guiManager = new GuiManager(this, configService, pluginControlService);

        ConfigHellCommand command = new ConfigHellCommand(this, configService, pluginControlService, guiManager);
        PluginCommand pluginCommand = getCommand("confighell");
        // getCommand returns null when the command is not declared in plugin.yml; enabling still
        // finishes, just without the command.
        if (pluginCommand != null) {
            pluginCommand.setExecutor(command);
            pluginCommand.setTabCompleter(command);
        } else {
            getLogger().severe("Command confighell missing in plugin.yml.");
        }

        getServer().getPluginManager().registerEvents(new GuiListener(this, configService, pluginControlService, guiManager), this);
        getLogger().info("NoMoreConfigHell 1.3.0 enabled for Paper 26.1.2. Author: sampleauthor.");
    }

    @Override
    public void onDisable() { getLogger().info("NoMoreConfigHell disabled."); }

    /**
     * These getters return null if called before onEnable has run.
     */
    public ConfigService getConfigService() { return configService; }
    public PluginControlService getPluginControlService() { return pluginControlService; }
    public GuiManager getGuiManager() { return guiManager; }
}
