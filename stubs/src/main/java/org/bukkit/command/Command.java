// Stand-in for the Paper server API: a named command with description, usage and aliases.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    protected final String name;
    protected String description;
    protected String usage;
    protected List<String> aliases;

    protected Command(String name, String description, String usage, List<String> aliases) {
        this.name = name;
        this.description = description == null ? "" : description;
        // A null usage becomes an empty string here, whereas Bukkit substitutes a slash followed
        // by the name.
        this.usage = usage == null ? "" : usage;
        this.aliases = aliases == null ? List.of() : List.copyOf(aliases);
    }

    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getUsage() { return usage; }
    public List<String> getAliases() { return aliases; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + name + ")";
    }
}
