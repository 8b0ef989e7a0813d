// Stand-in for Mojang Brigadier's com.mojang.brigadier.tree.RootCommandNode: the top of the command tree.
package com.mojang.brigadier.tree;

/** The root node: no command, open to every source; the registered commands are its children. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, source -> true);
    }

    @Override
    public String getName() {
        return "";
    }
}
