package norbetix;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.util.ArrayList;

public class DBSchemaToUpdate
{
	File mOldSchema;
	File mNewSchema;
	private static final String SQL_KEY_WORDS = "CHARACTER, VARYING, NATIONAL, NVARCHAR, BIT, INTEGER, SMALLINT, FLOAT, REAL, DOUBLE, PRECISION, NUMERIC, DECIMAL, DATE, TIME, TIMESTAMP, INTERVAL, Blob, PRIMARY, KEY,";
	DBSchemaToUpdate(File pOldFile,File pNewFile)
	{
		mOldSchema=pOldFile;
		mNewSchema=pNewFile;
	}

	public String makeUpdateString()throws Exception
	{
		ArrayList<String> updateStrings=new ArrayList<String>();
		ArrayList<String> oldStrings= new ArrayList<String>();
		LineNumberReader old=new LineNumberReader(new FileReader(mOldSchema));
		LineNumberReader newest=new LineNumberReader(new FileReader(mNewSchema));

		String tempOld=null;
		String tempNew=null;
		boolean didMakeChange=false;
		String script="";
		String scriptInfo="";
		// collect the lines that differ between the old and the new schema
		while((tempOld=old.readLine())!=null)
		{
			// Comparing stops where the new schema ends. Lines past the end of
			// the old schema are never read.
			tempNew=newest.readLine();
			if(tempNew==null) break;
			
			if(!tempOld.equals(tempNew))
			{
				updateStrings.add(tempNew);
				oldStrings.add(tempOld);
			}			
			// If several lines mention DatabaseInfo, the last one wins.
			if(tempNew.indexOf("DatabaseInfo")>=0)
			{
				System.out.println("Adding script info");
				scriptInfo=tempNew;
				System.out.println("Added script: \""+scriptInfo+"");
			}
		}
		old.close();
		newest.close();
		try
		{
			for(String oldStatement :new ArrayList<String>(oldStrings) )
			{
				for(String newStatement :new ArrayList<String>(updateStrings) )
				{
					String[] older=oldStatement.split(" ");
					String[] newer=newStatement.split(" ");
					if(older.length<3||newer.length<3) continue;
					// Matching the first three words pairs, for example, "create table t" lines.
					// Update and insert rows are never rebuilt this way.
					if( (older[0].equalsIgnoreCase(newer[0])&&older[1].equalsIgnoreCase(newer[1])&&older[2].equalsIgnoreCase(newer[2]))&&!(older[0].equalsIgnoreCase("update")||older[0].equalsIgnoreCase("insert")))
					{
						// rebuild the table through a temporary copy, keeping only the old column names
						script+=newStatement.replaceFirst("^([^ ]* [^ ]* )[^ ]*","$1temp")+"\n";
						script+="insert into temp ";
					
						int numDisplayed=0;
						for(int i=3;i<older.length;i++)
						{
							System.out.println(older[i]);
							// Keeps the first word of each definition that is no keyword. Example: "(id INTEGER,
							// name VARCHAR(20));" keeps "(id" and "name", giving "insert into temp
							// (id, name) select * from t;".
							if((i==3||older[i-1].endsWith(","))&&!(" "+SQL_KEY_WORDS).contains(" "+older[i]+","))
							{
								script+=(numDisplayed>0?", ":"")+older[i];
								numDisplayed++;
							}
						}
					
							script+=") select * from "+older[2]+";\n";
						script+="drop table "+older[2]+";\n";
						script+="alter table temp rename to "+older[2]+";\n";
						oldStrings.remove(oldStatement);
						updateStrings.remove(newStatement);
						didMakeChange=true;					
					}
				}
			}
		}catch(Exception e){throw e;};
		if(didMakeChange&&scriptInfo.length()>0)
		{
			
			System.out.print(scriptInfo );	
			// The text between the first and last double quote is put first, and the third word
			// names the table to clear.
			script=scriptInfo.substring(scriptInfo.indexOf("\"")+1,scriptInfo.lastIndexOf("\"")) +"\n"+script;
			script+="delete * from "+scriptInfo.split(" ")[2]+";\n"+scriptInfo+"\n";
		}
		return script;
	}
	public void writeUpdateString(OutputStream out)throws Exception
	{
		// Uses the platform default charset.
		out .write(makeUpdateString().getBytes());
	}
}
