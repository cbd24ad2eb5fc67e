// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): chat commands go to the integrated server.
package net.minecraft;

import java.util.function.Consumer;

public class class_634 {
    private final Consumer<String> commands;

    public class_634(Consumer<String> commands) {
        this.commands = commands;
    }

    /** Sends a chat command, without its slash. */
    public void method_45730(String command) {
        commands.accept(command);
    }
}
