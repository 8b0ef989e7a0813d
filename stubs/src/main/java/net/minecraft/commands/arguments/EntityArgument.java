// Stand-in for Minecraft 1.20.1's EntityArgument: a player named in a command.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** An online player by name (selectors are not read). */
public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {}

    /** player() */
    public static EntityArgument m_91466_() { return new EntityArgument(); }

    /** getPlayer(context, name) */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81377_().m_6846_().m_11255_(ctx.getArgument(name, String.class));
        if (p == null) throw new CommandSyntaxException("No player was found");
        return p;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // A selector such as @p is not resolved here: the raw word is returned and later looked up
        // as a player name.
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.read();
        if (reader.getCursor() == start) throw new CommandSyntaxException("Expected a player", reader.getString(), start);
        return reader.getString().substring(start, reader.getCursor());
    }
}
