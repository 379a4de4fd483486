package org.evdevia.tm2jdbc;

import java.nio.file.Path;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.evdevia.tm2jdbc.jdbc.setup.DBSetup;
import org.evdevia.tm2jdbc.voc.PropertyKey;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.tmapi.core.TopicMap;
import org.tmapi.core.TopicMapSystem;
import org.tmapi.core.TopicMapSystemFactory;

/**
 * A new embedded Derby database with the schema for each test, a system opened on it the way a
 * user program opens one, and a topic map in it.
 */
public abstract class TopicMapTestBase {

	protected static final String MAP_IRI = "http://example.org/map";

	@TempDir
	protected Path dir;

	protected EmbeddedDataSource dataSource;
	protected TopicMapSystem system;
	protected TopicMap map;

	@BeforeEach
	void openSystem() throws Exception {
		dataSource = new EmbeddedDataSource();
		dataSource.setDatabaseName(dir.resolve("db").toString());
		dataSource.setCreateDatabase("create");
		new DBSetup(dataSource).setUpDB(false);
		system = newSystem();
		map = system.createTopicMap(MAP_IRI);
	}

	@AfterEach
	void closeSystem() {
		system.close();
	}

	protected TopicMapSystem newSystem() throws Exception {
		TopicMapSystemFactory factory = TopicMapSystemFactory.newInstance();
		factory.setProperty(PropertyKey.CONNECTION_DATASOURCE.getURI(), dataSource);
		return factory.newTopicMapSystem();
	}

	/**
	 * Closes the system and opens a new one on the same database; map is the stored map, read back.
	 */
	protected void reopen() throws Exception {
		system.close();
		system = newSystem();
		map = system.getTopicMap(MAP_IRI);
	}
}
