/*
 * Bootstraps Mixin once per JVM, takes the mixin configs from the one fabric.mod.json on the
 * classpath, weaves the net.minecraft classes as they load, and calls the client's connect method
 * by reflection.
 */
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.*;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.*;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.*;

/**
 * Stand-in for Fabric Loader, the program that starts the game client: it hands the Mixin configs named
 * in fabric.mod.json to the Mixin library, loads the game's classes through the library's transformer,
 * then connects the client to the host and port given. It is also the library's service and property store.
 */
public final class Launcher extends MixinServiceAbstract implements IClassBytecodeProvider, IGlobalPropertyService {
	private static IMixinTransformer transformer;
	private static ClassLoader gameClassLoader;
	private final Map<IPropertyKey, Object> properties = new HashMap<>();

	private record Key(String name) implements IPropertyKey {
	}

	public static void main(final String[] args) throws Exception {
		Class.forName("net.minecraft.network.ClientConnection", true, gameClassLoader())
				.getMethod("connect", String.class, int.class).invoke(null, args[0], Integer.parseInt(args[1]));
	}

	/** Bootstraps the Mixin library once per JVM and gives the class loader that weaves the game's classes. */
	private static synchronized ClassLoader gameClassLoader() throws Exception {
		if (gameClassLoader != null) return gameClassLoader;
		MixinBootstrap.init();
		try (InputStreamReader reader = new InputStreamReader(Launcher.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
			for (final JsonElement config : new JsonParser().parse(reader).getAsJsonObject().getAsJsonArray("mixins")) {
				Mixins.addConfiguration(config.getAsString());
			}
		}
		// The side is fixed to client in this stub, whereas Fabric Loader sets it from the
		// environment it was launched in.
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		final Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		return gameClassLoader = new ClassLoader(Launcher.class.getClassLoader()) {
			@Override
			protected synchronized Class<?> loadClass(final String name, final boolean resolve) throws ClassNotFoundException {
				if (!name.startsWith("net.minecraft.")) return super.loadClass(name, resolve);
				final Class<?> loaded = findLoadedClass(name);
				if (loaded != null) return loaded;
				final byte[] bytes = transformer.transformClassBytes(name, name, classBytes(name));
				return defineClass(name, bytes, 0, bytes.length);
			}
		};
	}

	private static byte[] classBytes(final String name) throws ClassNotFoundException {
		try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
			if (in == null) throw new ClassNotFoundException(name);
			return in.readAllBytes();
		} catch (final IOException e) {
			throw new ClassNotFoundException(name, e);
		}
	}

	@Override
	public void offer(final IMixinInternal internal) {
		if (internal instanceof IMixinTransformerFactory factory) transformer = factory.createTransformer();
		super.offer(internal);
	}

	@Override
	public String getName() {
		return "Launcher";
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public IClassProvider getClassProvider() {
		return null;
	}

	@Override
	public IClassBytecodeProvider getBytecodeProvider() {
		return this;
	}

	@Override
	public ITransformerProvider getTransformerProvider() {
		return null;
	}

	@Override
	public IClassTracker getClassTracker() {
		return null;
	}

	@Override
	public IMixinAuditTrail getAuditTrail() {
		return null;
	}

	@Override
	public Collection<String> getPlatformAgents() {
		return List.of();
	}

	@Override
	public IContainerHandle getPrimaryContainer() {
		return new ContainerHandleVirtual(getName());
	}

	@Override
	public InputStream getResourceAsStream(final String name) {
		return Launcher.class.getClassLoader().getResourceAsStream(name);
	}

	@Override
	public ClassNode getClassNode(final String name) throws ClassNotFoundException, IOException {
		return getClassNode(name, true, 0);
	}

	@Override
	public ClassNode getClassNode(final String name, final boolean runTransformers) throws ClassNotFoundException, IOException {
		return getClassNode(name, runTransformers, 0);
	}

	@Override
	public ClassNode getClassNode(final String name, final boolean runTransformers, final int readerFlags) throws ClassNotFoundException, IOException {
		final ClassNode node = new ClassNode();
		new ClassReader(classBytes(name)).accept(node, readerFlags);
		return node;
	}

	@Override
	public IPropertyKey resolveKey(final String name) {
		return new Key(name);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getProperty(final IPropertyKey key) {
		return (T) properties.get(key);
	}

	@Override
	public void setProperty(final IPropertyKey key, final Object value) {
		properties.put(key, value);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getProperty(final IPropertyKey key, final T defaultValue) {
		return (T) properties.getOrDefault(key, defaultValue);
	}

	@Override
	public String getPropertyString(final IPropertyKey key, final String defaultValue) {
		final Object value = properties.get(key);
		return (value != null) ? value.toString() : defaultValue;
	}
}
