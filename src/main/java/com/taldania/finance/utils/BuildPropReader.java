/*
 * Loads the system build.prop into a Properties object at construction. getInstance reads the file
 * again on every call and passes on any IOException, and getProperty returns the given default for
 * absent keys.
 */
package com.taldania.finance.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Reads build.prop from the system root directory.
 */
public class BuildPropReader
{
	private final Properties properties = new Properties();

	private BuildPropReader() throws IOException
	{
		properties.load(new FileInputStream(new File(Environment.getRootDirectory(),"build.prop")));
	}

	public static BuildPropReader getInstance() throws IOException
	{
		return new BuildPropReader();
	}

	public String getProperty(String name, String defaultV)
	{
		return properties.getProperty(name, defaultV);
	}

}
