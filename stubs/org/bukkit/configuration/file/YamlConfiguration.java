/* Stand-in for the Bukkit server API: only what TokenAPI and its tests call. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A dotted path such as "a.b.c" names the key c in section b of section a. */
public class YamlConfiguration {

	private final Map<String, Object> root = new LinkedHashMap<>();

	/** A missing file gives an empty configuration. */
	public static YamlConfiguration loadConfiguration(File file) {
		final YamlConfiguration configuration = new YamlConfiguration();
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			// Malformed YAML throws a SnakeYAML runtime exception out of this method here, whereas
			// Bukkit logs the error and returns an empty configuration.
			final Map<String, Object> values = new Yaml().load(reader);
			if (values != null) configuration.root.putAll(values);
		} catch (FileNotFoundException exception) {
		} catch (IOException exception) {
			exception.printStackTrace();
		}
		return configuration;
	}

	public String getString(String path) {
		final Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		final Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		final String[] keys = path.split("\\.");
		Map<String, Object> section = root;
		for (int i = 0; i < keys.length - 1; i++) {
			section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<String, Object>());
		}
		// A null value stays as a key holding null here and is saved that way; Bukkit's set
		// removes the key instead.
		section.put(keys[keys.length - 1], value);
	}

	public void save(File file) throws IOException {
		final DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Files.writeString(file.toPath(), new Yaml(options).dump(root), StandardCharsets.UTF_8);
	}

	private Object get(String path) {
		Object value = root;
		for (final String key : path.split("\\.")) {
			if (!(value instanceof Map)) return null;
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}
}
