/*
 * Generates a JavaScript file that creates an object named mstrHTMLAttributes and gives it one
 * string property per public field of EnumHTMLAttributes, found by reflection. main takes the
 * output path. generateJavaScriptFile builds the whole script in memory through generateHTMLTypes
 * and only then writes it while holding the read side of a shared lock.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.concurrent.ReadWriteLock;
import com.ralrerix.utils.concurrent.ReadWriteLockFactory;
import com.ralrerix.web.app.transforms.EnumHTMLAttributes;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;

public class HTMLAttributesJsGenerator
{
	static private ReadWriteLock	lock			  = ReadWriteLockFactory.getInstance().createLock();
	public static final String		javascriptObject  = "mstrHTMLAttributes";

	/**
	 * An application that generates a JavaScript file defining each public
	 * field of {@link EnumHTMLAttributes} as a property of the
	 * JavaScript object named by {@link #javascriptObject}.
	 */
	public static void main( String[] args )
	{
		// With no argument it prints the usage and exits with -1.
		if( args.length < 1 )
		{
			System.out.println( "Wrong usage !!!!" );
			System.out.println( "Argument 1: Name of the output javascript file." );
			System.exit( -1 );
		}
		String outputFileName = args[0];
		generateJavaScriptFile( outputFileName );
	}

	private static void generateJavaScriptFile( String outputFileName )
	{
		StringBuffer jsCode = new StringBuffer();
		jsCode.append( "var " ).append( javascriptObject ).append( " = new Object();\n\n " );
		generateHTMLTypes( jsCode );
		try
		{
			lock.readLock().acquire();
			PrintWriter out = null;
			try
			{
				out = new PrintWriter( new BufferedWriter( new FileWriter( outputFileName ) ) );
				out.print( jsCode.toString() );
			}
			catch( IOException ex )
			{
				ex.printStackTrace();
			}
			finally
			{
				if( out != null )
				{
					out.close();
				}
				// The release is in finally, so the lock is freed even after an IOException.
				lock.readLock().release();
			}
		}
		catch( InterruptedException e )
		{
			throw new MSTRUncheckedException( e );
		}
	}

	private static void generateType( String type, String v, StringBuffer jsCode )
	{
		// For example, a field FOO holding "x" produces the line mstrHTMLAttributes.FOO = "x";
		jsCode.append( javascriptObject ).append( "." ).append( type ).append( " = \"" ).append( String.valueOf( v ) ).append( "\";\n" );
	}

	private static void generateHTMLTypes( StringBuffer jsCode )
	{
		Class c = EnumHTMLAttributes.class;
		Field[] list = c.getFields();

		try
		{
			for( int i = 0; i < list.length; i++ )
			{
				// Passing the Class object as the instance works for static fields. A field that
				// is not a String throws a ClassCastException, which stops the loop, but the lines
				// already appended are kept.
				generateType( list[i].getName(), (String) ( list[i].get( c ) ), jsCode );
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
}
