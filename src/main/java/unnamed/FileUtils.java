package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class FileUtils
{
	/**
	 * Overwrites the file using the platform default charset. Errors are printed, not thrown; the
	 * result tells callers whether the write succeeded.
	 */
	public static boolean writeFile(String fileName, String contents)
	{
		try
		{
			BufferedWriter out = new BufferedWriter(new FileWriter(fileName));
			PrintWriter writer = new PrintWriter(out);
			writer.print(contents);
			writer.flush();
			writer.close();
			out = null;
			return !writer.checkError();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	// deletes a file, or a folder with all its contents
	public static boolean deleteRecursively(File file)
	{
		if (file.isDirectory())
		{
			String files[] = file.list();

			for (int i = 0; i < files.length; i++)
			{
				File f = new File(file, files[i]);

				if (!deleteRecursively(f))
				{
					return false;
				}
			}
		}

		return file.delete();
	}
}
