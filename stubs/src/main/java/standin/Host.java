// Stand-in host, written for this project: loads the mod as Forge does and plays a world from standard input.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.locale.Language;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * The game's part: loads the mod once per JVM (as Forge does), and each Host is a fresh world (an
 * empty server level with player p1 at 0 1 0 facing south) whose methods are the player actions.
 * {@link #main} reads those actions from standard input, one a line.
 */
public class Host {
    private static final Map<Level, Host> HOSTS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final AtomicInteger WINDOW_IDS = new AtomicInteger();
    private static String modId;
    private static Class<?> modClass;
    private static CommandDispatcher<CommandSourceStack> dispatcher;

    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = new ServerLevel(server);
    /** The players by name, in the order they were made. */
    public final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    /** Each player's open menu as the client sees it. */
    public final Map<Player, View> views = new HashMap<>();
    private final Map<Player, Integer> printed = new HashMap<>();
    private ServerPlayer player;

    /** An open menu: the server's, the client's copy and the client's screen (null when none is registered). */
    public record View(AbstractContainerMenu server, AbstractContainerMenu client, AbstractContainerScreen<?> screen) {
    }

    public Host() {
        load();
        HOSTS.put(level, this);
        player("p1");
    }

    /** The mod's {@code @Mod} class. */
    public static Class<?> modClass() {
        load();
        return modClass;
    }

    /** Loads the mod once: mods.toml, the @Mod class, subscribers, registration, setup, server start, commands. */
    private static synchronized void load() {
        if (modClass != null) {
            return;
        }
        try {
            ClassLoader loader = Host.class.getClassLoader();
            URL toml = loader.getResource("META-INF/mods.toml");
            if (toml == null) {
                throw new IllegalStateException("No META-INF/mods.toml on the class path");
            }
            String text;
            try (InputStream in = toml.openStream()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Matcher matcher = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(text);
            if (!matcher.find()) {
                throw new IllegalStateException("No modId in " + toml);
            }
            String id = matcher.group(1);
            List<Class<?>> classes = classesBeside(Path.of(toml.toURI()).getParent().getParent(), loader);
            Class<?> main = classes.stream()
                    .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(id))
                    .findFirst().orElseThrow(() -> new IllegalStateException("No class annotated @Mod(\"" + id + "\")"));

            ModList.get().add(id);
            Language.addMod(id);
            // Only air and stone exist as vanilla blocks here, unlike the game, which registers
            // every vanilla block.
            ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", "air"), Blocks.f_50016_);
            ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", "stone"), new Block(BlockBehaviour.Properties.m_284310_()));
            for (Field field : Items.class.getFields()) {
                if (field.get(null) instanceof Item item) {
                    ForgeRegistries.ITEMS.register(ResourceLocation.parse(item.id), item);
                }
            }

            IEventBus modBus = new IEventBus();
            FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modBus);
            main.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
            for (Class<?> c : classes) {
                Mod.EventBusSubscriber subscriber = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(id)) && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                    (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
                }
            }
            for (IForgeRegistry<?> registry : ForgeRegistries.ALL) {
                modBus.post(new RegisterEvent(registry));
            }
            // Listeners run on this thread one after another, unlike Forge, which dispatches these
            // events to mods in parallel.
            for (ParallelDispatchEvent setup : List.of(new FMLCommonSetupEvent(), new FMLClientSetupEvent())) {
                modBus.post(setup);
                setup.runWork();
            }
            // Posted once per JVM, before any world exists, unlike the game, which posts it each
            // time a server starts; commands are also registered only this once.
            MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
            dispatcher = new CommandDispatcher<>();
            MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
            modId = id;
            modClass = main;
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException("The mod failed to load", e.getCause());
        } catch (ReflectiveOperationException | IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("The mod failed to load", e);
        }
    }

    /** Every class under the class-path root, found by its .class file and loaded without initialising it. */
    private static List<Class<?>> classesBeside(Path root, ClassLoader loader) throws IOException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                try {
                    classes.add(Class.forName(name.substring(0, name.length() - 6), false, loader));
                } catch (ClassNotFoundException | LinkageError e) {
                    // module-info and the like.
                }
            }
        }
        return classes;
    }

    /** Opens the provider's menu for the player (NetworkHooks.openScreen): the server menu, then the client's. */
    public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos pos) {
        // Window ids keep growing across all players, unlike vanilla, which cycles each player's
        // counter from 1 to 100.
        AbstractContainerMenu menu = provider.m_7208_(WINDOW_IDS.incrementAndGet(), player.m_150109_(), player);
        player.f_36096_ = menu;
        Host host = HOSTS.get(player.m_9236_());
        AbstractContainerMenu client = menu.getType().create(menu.containerId(), player.m_150109_(), new FriendlyByteBuf().writeBlockPos(pos));
        AbstractContainerScreen<?> screen = MenuScreens.create(client, player.m_150109_(), provider.m_5446_());
        if (screen != null) {
            screen.init(320, 240);
        }
        View view = new View(menu, client, screen);
        host.views.put(player, view);
        showView(player, view);
    }

    /** Copies the server menu's items to the client menu (as the game's sync does), then prints the labels and the screen's text. */
    private static void showView(Player player, View view) {
        for (int i = 0; i < view.client.slots.size(); i++) {
            view.client.slots.get(i).set(view.server.slots.get(i).m_7993_().m_41777_());
            player.show("menu", Component.m_237113_(i + ": " + view.client.slots.get(i).m_7993_().hoverName().getString()));
        }
        if (view.screen != null) {
            GuiGraphics graphics = new GuiGraphics();
            view.screen.m_88315_(graphics, 0, 0, 0F);
            graphics.texts.forEach(text -> player.show("screen", Component.m_237113_(text)));
        }
    }

    /** Drops the client side of each menu the server has closed. */
    private void sync() {
        views.entrySet().removeIf(entry -> {
            if (entry.getKey().f_36096_ == entry.getValue().server) {
                return false;
            }
            entry.getKey().show("menu", Component.m_237113_("closed"));
            return true;
        });
    }

    /** Later actions are this player's; made at 0 1 0 facing south on first use. */
    public ServerPlayer player(String name) {
        player = players.computeIfAbsent(name, n -> {
            ServerPlayer made = new ServerPlayer(level, n);
            made.m_6034_(0, 1, 0);
            made.m_146922_(0F);
            return made;
        });
        return player;
    }

    /** The acting player. */
    public ServerPlayer player() {
        return player;
    }

    private static Block blockById(String id) {
        Block block = ForgeRegistries.BLOCKS.getValue(ResourceLocation.parse(id));
        if (block == null) {
            throw new IllegalArgumentException("Unknown block " + id);
        }
        return block;
    }

    public void setblock(int x, int y, int z, String id) {
        level.m_46597_(new BlockPos(x, y, z), blockById(id).m_49966_());
        sync();
    }

    public void fill(int x1, int y1, int z1, int x2, int y2, int z2, String id) {
        BlockState state = blockById(id).m_49966_();
        for (BlockPos pos : BlockPos.m_121940_(new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2))) {
            level.m_46597_(pos, state);
        }
        sync();
    }

    /** The item in the main hand: an item id, or "empty". */
    public void hold(String id) {
        if (id.equals("empty")) {
            player.setMainHandItem(ItemStack.f_41583_);
            return;
        }
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(id));
        if (item == null) {
            throw new IllegalArgumentException("Unknown item " + id);
        }
        player.setMainHandItem(new ItemStack(item));
    }

    /** Moves the player; yaw in degrees, 0 south, 90 west, 180 north, 270 east. */
    public void at(double x, double y, double z, float yaw) {
        player.m_6034_(x, y, z);
        player.m_146922_(yaw);
    }

    public void sneak(boolean on) {
        player.setSneaking(on);
    }

    /** A right-click on the block's face (at its centre): the block's use, then, when it passes, placement of a held block item. */
    public InteractionResult use(int x, int y, int z, Direction face) {
        BlockPos pos = new BlockPos(x, y, z);
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), face, pos, false);
        BlockState state = level.m_8055_(pos);
        // The block's use always runs here, even when the player sneaks with an item in hand,
        // unlike the game, which then skips it. No Forge right-click event is posted first.
        InteractionResult result = state.m_60734_().m_6227_(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
        ItemStack stack = player.m_21120_(InteractionHand.MAIN_HAND);
        // Only a held block item acts after a pass, unlike the game, which calls any held item's
        // useOn.
        if (result == InteractionResult.PASS && stack.m_41720_() instanceof BlockItem item) {
            result = item.place(new BlockPlaceContext(level, player, InteractionHand.MAIN_HAND, stack, hit));
        }
        sync();
        return result;
    }

    /** The player breaks the block (it becomes air). */
    public void breakBlock(int x, int y, int z) {
        // The block is removed with no drops and no player-break hooks, unlike a player's break in
        // the game.
        level.m_7471_(new BlockPos(x, y, z), false);
        sync();
    }

    /** A click on a slot of the open menu (button 0 left, 1 right), then the client sees the result. */
    public void click(int slot, int button) {
        AbstractContainerMenu menu = player.f_36096_;
        if (menu == null) {
            throw new IllegalStateException("No open menu");
        }
        menu.m_150399_(slot, button, ClickType.PICKUP, player);
        sync();
        View view = views.get(player);
        if (view != null) {
            showView(player, view);
        }
    }

    /** Closes the open menu, if any. */
    public void close() {
        if (player.f_36096_ != null) {
            player.m_6915_();
        }
        sync();
    }

    /** Game ticks of 50 ms real time each: the level ticks (its time measured for the server), open menus are checked. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            long start = System.nanoTime();
            level.tick();
            for (ServerPlayer each : players.values()) {
                if (each.f_36096_ != null && !each.f_36096_.m_6875_(each)) {
                    each.m_6915_();
                }
            }
            server.recordTickMillis((System.nanoTime() - start) / 1e6);
            sync();
            long rest = 50 - (System.nanoTime() - start) / 1_000_000;
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** Wall-clock time passes at once: the millisecond clock jumps ahead, nothing ticks. */
    public void waitSeconds(double seconds) {
        Util.advanceClock(Math.round(seconds * 1000));
    }

    /** A command typed by the player ("/..."); a failure is shown to the player as a command error. */
    public void command(String line) {
        try {
            dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, new CommandSourceStack(player));
        } catch (CommandSyntaxException | RuntimeException e) {
            player.show("command error", Component.m_237113_(e.getMessage() == null ? e.toString() : e.getMessage()));
        }
        sync();
    }

    /** The block id there, with its facing if it has one: "cydara:chess_clock facing=north". */
    public String block(int x, int y, int z) {
        BlockState state = level.m_8055_(new BlockPos(x, y, z));
        String id = String.valueOf(ForgeRegistries.BLOCKS.getKey(state.m_60734_()));
        return state.m_61138_(BlockStateProperties.f_61374_)
                ? id + " facing=" + state.m_61143_(BlockStateProperties.f_61374_).getName() : id;
    }

    /** One line per live entity (players left out). */
    public List<String> entities() {
        return level.entities().stream().map(Entity::describe).toList();
    }

    /** The mod's creative tab (id MODID:MODID): "title: ...", "icon: ID", "items: ID ID ...". */
    public List<String> tab() {
        CreativeModeTab tab = ForgeRegistries.CREATIVE_MODE_TABS.getValue(new ResourceLocation(modId, modId));
        if (tab == null) {
            throw new IllegalStateException("No creative tab " + modId + ":" + modId);
        }
        return List.of("title: " + tab.title().getString(),
                "icon: " + ForgeRegistries.ITEMS.getKey(tab.icon().m_41720_()),
                "items: " + tab.items().stream().map(item -> String.valueOf(ForgeRegistries.ITEMS.getKey(item))).collect(Collectors.joining(" ")));
    }

    /** Saves every block entity to NBT and loads it into a fresh one, as a world reload does. */
    public void reload() {
        level.reloadBlockEntities();
        sync();
    }

    /** Messages shown to any player since the last call, player by player. */
    public List<String> newMessages() {
        List<String> messages = new ArrayList<>();
        for (ServerPlayer each : players.values()) {
            List<String> shown = each.shown;
            int from = printed.getOrDefault(each, 0);
            messages.addAll(shown.subList(from, shown.size()));
            printed.put(each, shown.size());
        }
        return messages;
    }

    /** Runs one console line; returns what it prints besides the players' messages. */
    public List<String> run(String line) {
        if (line.startsWith("/")) {
            command(line);
            return List.of();
        }
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "player" -> player(w[1]);
            case "setblock" -> setblock(num(w[1]), num(w[2]), num(w[3]), w[4]);
            case "fill" -> fill(num(w[1]), num(w[2]), num(w[3]), num(w[4]), num(w[5]), num(w[6]), w[7]);
            case "hold" -> hold(w[1]);
            case "at" -> at(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                    w.length > 4 ? Float.parseFloat(w[4]) : player.m_146908_());
            case "sneak" -> sneak(switch (w[1]) {
                case "on" -> true;
                case "off" -> false;
                default -> throw new IllegalArgumentException("sneak on|off");
            });
            case "use" -> use(num(w[1]), num(w[2]), num(w[3]), w.length > 4 ? Direction.valueOf(w[4].toUpperCase(Locale.ROOT)) : Direction.UP);
            case "break" -> breakBlock(num(w[1]), num(w[2]), num(w[3]));
            case "click" -> click(num(w[1]), w.length > 2 ? num(w[2]) : 0);
            case "close" -> close();
            case "tick" -> tick(w.length > 1 ? num(w[1]) : 1);
            case "wait" -> waitSeconds(Double.parseDouble(w[1]));
            case "block" -> {
                return List.of(block(num(w[1]), num(w[2]), num(w[3])));
            }
            case "entities" -> {
                return entities();
            }
            case "tab" -> {
                return tab();
            }
            case "reload" -> reload();
            default -> throw new IllegalArgumentException("Unknown action " + w[0]);
        }
        return List.of();
    }

    private static int num(String text) {
        return Integer.parseInt(text);
    }

    /** The console: one action a line from standard input until it ends ('#' starts a comment). */
    public static void main(String[] args) throws IOException {
        Host host = new Host();
        System.out.println("[host] loaded mod " + modId + " (" + modClass.getName() + ")");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = (line.indexOf('#') < 0 ? line : line.substring(0, line.indexOf('#'))).trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                host.run(line).forEach(System.out::println);
            } catch (RuntimeException e) {
                System.out.println("error: " + (e instanceof ArrayIndexOutOfBoundsException ? "missing argument"
                        : e.getMessage() == null ? e.toString() : e.getMessage()));
            }
            host.newMessages().forEach(System.out::println);
        }
        System.out.flush();
        System.exit(0);
    }
}
