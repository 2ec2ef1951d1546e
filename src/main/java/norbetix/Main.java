/*
 * Reads two schema files named on the command line and writes the update script that turns the
 * first into the second into a third file.
 */
package norbetix;

import java.io.File;
import java.io.FileOutputStream;

public class Main
{
	public static void main(String[] args)throws Exception
	{
		if(args.length<3)
		{
			System.err.println("usage: java -cp target/classes norbetix.Main old.sql new.sql update.sql");
			System.exit(1);
		}
		FileOutputStream out=new FileOutputStream(args[2]);
		new DBSchemaToUpdate(new File(args[0]),new File(args[1])).writeUpdateString(out);
		out.close();
	}
}
