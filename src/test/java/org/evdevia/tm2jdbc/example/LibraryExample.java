/*
 * Writes a topic map of one composer and one opera through one system, closes that system, then
 * opens a second system from the same factory and prints what the store holds. Because the data is
 * written and read through separate systems, what gets printed must come from the database.
 */
package org.evdevia.tm2jdbc.example;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.evdevia.tm2jdbc.jdbc.setup.DBSetup;
import org.evdevia.tm2jdbc.voc.PropertyKey;
import org.tmapi.core.Association;
import org.tmapi.core.Name;
import org.tmapi.core.Occurrence;
import org.tmapi.core.Role;
import org.tmapi.core.Topic;
import org.tmapi.core.TopicMap;
import org.tmapi.core.TopicMapSystem;
import org.tmapi.core.TopicMapSystemFactory;

/**
 * The host's part of using tm2jdbc: a DataSource, the schema, a system opened through TMAPI. It
 * stores a small topic map, then reads it back through a new system and prints it.
 */
public class LibraryExample {

	private static final String MAP = "http://example.org/composers";

	public static void main(String[] args) throws Exception {
		EmbeddedDataSource dataSource = new EmbeddedDataSource();
		// The first argument, if any, names the database; otherwise a path under target is used,
		// and "create" makes the database on first use.
		dataSource.setDatabaseName(args.length > 0 ? args[0] : "target/example-db");
		dataSource.setCreateDatabase("create");
		new DBSetup(dataSource).setUpDB(false);

		TopicMapSystemFactory factory = TopicMapSystemFactory.newInstance();
		// The only property set, and the same factory is reused for the second system.
		factory.setProperty(PropertyKey.CONNECTION_DATASOURCE.getURI(), dataSource);

		TopicMapSystem system = factory.newTopicMapSystem();
		// A map left by an earlier run is removed first, since createTopicMap throws for an IRI
		// that is already taken.
		if (system.getTopicMap(MAP) != null)
			system.getTopicMap(MAP).remove();
		TopicMap map = system.createTopicMap(MAP);
		// Every topic is created by subject identifier, so the printing code below can label types
		// by their first subject identifier.
		Topic composer = map.createTopicBySubjectIdentifier(map.createLocator("http://example.org/composer"));
		Topic opera = map.createTopicBySubjectIdentifier(map.createLocator("http://example.org/opera"));
		Topic composedBy = map.createTopicBySubjectIdentifier(map.createLocator("http://example.org/composed-by"));
		Topic born = map.createTopicBySubjectIdentifier(map.createLocator("http://example.org/born"));
		Topic puccini = map.createTopicBySubjectIdentifier(map.createLocator("http://example.org/puccini"));
		puccini.addType(composer);
		puccini.createName("Giacomo Puccini");
		puccini.createOccurrence(born, "1858");
		Topic tosca = map.createTopicBySubjectIdentifier(map.createLocator("http://example.org/tosca"));
		tosca.addType(opera);
		tosca.createName("Tosca");
		Association association = map.createAssociation(composedBy);
		association.createRole(composer, puccini);
		association.createRole(opera, tosca);
		// Closing ends this system, while the topic map stays in the database.
		system.close();

		// A new system from the same factory reads the map back by its IRI.
		system = factory.newTopicMapSystem();
		map = system.getTopicMap(MAP);
		System.out.println("Topic map " + map.getLocator().getReference() + " holds " + map.getTopics().size() + " topics");
		for (Topic topic : map.getTopics()) {
			if (topic.getNames().isEmpty())
				continue;
			for (Name name : topic.getNames())
				System.out.print("Topic '" + name.getValue() + "'");
			for (Topic type : topic.getTypes())
				System.out.print(", a " + type.getSubjectIdentifiers().iterator().next().getReference());
			for (Occurrence occurrence : topic.getOccurrences())
				System.out.print(", " + occurrence.getType().getSubjectIdentifiers().iterator().next().getReference()
						+ ": " + occurrence.getValue());
			System.out.println();
		}
		for (Association read : map.getAssociations()) {
			System.out.println("Association " + read.getType().getSubjectIdentifiers().iterator().next().getReference());
			// Each role prints its type and the player's first name; both players here have
			// exactly one name.
			for (Role role : read.getRoles())
				System.out.println("  " + role.getType().getSubjectIdentifiers().iterator().next().getReference() + ": "
						+ role.getPlayer().getNames().iterator().next().getValue());
		}
		system.close();
	}
}
