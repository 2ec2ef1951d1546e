/*
 * Tests the schema-update generator by writing schema files into a per-test temporary folder and
 * comparing the exact script text. The first test runs it through the command-line entry point,
 * and the others call makeUpdateString directly.
 */
package norbetix;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DBSchemaToUpdateTest
{
	/**
	 * The last line stores a quoted comment in DatabaseInfo, which the expected script repeats as
	 * its first line and reinserts at its end.
	 */
	private static final String[] OLD_SCHEMA={
		"create table DatabaseInfo (info VARCHAR(80));",
		"create table users (id INTEGER, name VARCHAR(20));",
		"create table orders (id INTEGER, total DECIMAL(8,2));",
		"insert into DatabaseInfo values (\"-- schema 1\");"};
	@Rule
	public TemporaryFolder mFolder=new TemporaryFolder();

	/**
	 * Writes one line per argument into a new file; the rule gives each test a fresh folder, so
	 * tests can reuse the same names.
	 */
	File write(String pName,String... pLines)throws Exception
	{
		File file=mFolder.newFile(pName);
		Files.write(file.toPath(),Arrays.asList(pLines));
		return file;
	}

	@Test
	public void mainWritesScriptRebuildingEachChangedTable()throws Exception
	{
		File old=write("old.sql",OLD_SCHEMA);
		File newest=write("new.sql",
			"create table DatabaseInfo (info VARCHAR(80));",
			"create table users (id INTEGER, name VARCHAR(20), email VARCHAR(40));",
			"create table orders (id INTEGER, total DECIMAL(8,2), paid VARCHAR(1));",
			"insert into DatabaseInfo values (\"-- schema 2\");");
		// Left uncreated; Main creates it when it opens the output stream.
		File update=new File(mFolder.getRoot(),"update.sql");
		Main.main(new String[]{old.getPath(),newest.getPath(),update.getPath()});
		// Each changed table is rebuilt through temp, copying only the old columns; DatabaseInfo
		// changes only in its row.
		assertEquals("-- schema 2\n"
			+"create table temp (id INTEGER, name VARCHAR(20), email VARCHAR(40));\n"
			+"insert into temp (id, name) select * from users;\n"
			+"drop table users;\n"
			+"alter table temp rename to users;\n"
			+"create table temp (id INTEGER, total DECIMAL(8,2), paid VARCHAR(1));\n"
			+"insert into temp (id, total) select * from orders;\n"
			+"drop table orders;\n"
			+"alter table temp rename to orders;\n"
			+"delete * from DatabaseInfo;\n"
			+"insert into DatabaseInfo values (\"-- schema 2\");\n",
			new String(Files.readAllBytes(update.toPath())));
	}

	@Test
	public void shortLinesShorterSchemaAndNoDatabaseInfoStillRebuildTable()throws Exception
	{
		// The dropped table gets no statement, and with no DatabaseInfo insert the script has no
		// header or delete lines.
		File old=write("old2.sql","-- tables","create table at (id INTEGER, b TEXT NOT NULL, n INTEGER);","create table gone (id INTEGER);");
		File newest=write("new2.sql","-- tables v2","create table at (id INTEGER, b TEXT NOT NULL, n INTEGER, c TEXT);");
		assertEquals("create table temp (id INTEGER, b TEXT NOT NULL, n INTEGER, c TEXT);\n"
			+"insert into temp (id, b, n) select * from at;\n"
			+"drop table at;\n"
			+"alter table temp rename to at;\n",
			new DBSchemaToUpdate(old,newest).makeUpdateString());
	}

	@Test
	public void unchangedSchemasGiveEmptyScript()throws Exception
	{
		File old=write("old.sql",OLD_SCHEMA);
		// Identical schemas must produce no statements at all.
		assertEquals("",new DBSchemaToUpdate(old,write("new.sql",OLD_SCHEMA)).makeUpdateString());
	}
}
