// Stand-in for the JEI mod: creates each @JeiPlugin class, takes its GUI handlers, and drops dragged items on screens.
package mezz.jei.forge;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IScreenHandler;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** JEI, as far as this stand-in goes: ghost-ingredient drops. */
@Mod("jei")
public class JustEnoughItems implements IGuiHandlerRegistration {
    private static final Map<Class<?>, IGhostIngredientHandler<?>> GHOST = new HashMap<>();
    private static final Map<Class<?>, IScreenHandler<?>> SCREENS = new HashMap<>();

    public JustEnoughItems() { FMLJavaModLoadingContext.get().getModEventBus().register(this); }

    /** On client setup: each class on the class path marked @JeiPlugin is created and registers. */
    @SubscribeEvent
    public void onClientSetup(FMLClientSetupEvent event) throws Exception {
        Path root = Path.of(JustEnoughItems.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(f).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                Class<?> c;
                try { c = Class.forName(name, false, JustEnoughItems.class.getClassLoader()); } catch (Throwable t) { continue; }
                if (c.isAnnotationPresent(JeiPlugin.class)) ((IModPlugin) c.getConstructor().newInstance()).registerGuiHandlers(this);
            }
        }
    }

    @Override
    public <T extends Screen> void addGhostIngredientHandler(Class<T> guiClass, IGhostIngredientHandler<T> handler) { GHOST.put(guiClass, handler); }

    @Override
    public <T extends Screen> void addGuiScreenHandler(Class<T> guiClass, IScreenHandler<T> handler) { SCREENS.put(guiClass, handler); }

    /** Drags {@code stack} out of JEI's list and drops it at (x, y) on the screen; false when no target is there. */
    @SuppressWarnings("unchecked")
    public static <T extends Screen> boolean drop(T screen, ItemStack stack, int x, int y) {
        IGhostIngredientHandler<T> handler = (IGhostIngredientHandler<T>) GHOST.get(screen.getClass());
        if (handler == null) return false;
        ITypedIngredient<ItemStack> ingredient = () -> stack;
        List<IGhostIngredientHandler.Target<ItemStack>> targets = handler.getTargetsTyped(screen, ingredient, true);
        try {
            for (IGhostIngredientHandler.Target<ItemStack> t : targets) {
                if (t.getArea().m_110087_(x, y)) { t.accept(stack); return true; }
            }
            return false;
        } finally {
            handler.onComplete();
        }
    }
}
