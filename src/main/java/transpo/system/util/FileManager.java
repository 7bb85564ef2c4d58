/*
 * Routes every file operation for drivers, vehicles and the company's temporary folder either to
 * the local disk or to an HTTP server, depending on whether the system property URL is set. In
 * local mode all paths are resolved under ARCHIVE_DIRECTORY. In server mode requests go to PHP
 * scripts under the HOME_PATH host, and downloads are cached under Transport.savePath. Paths are
 * built by plain string concatenation, so directory names from getDataDirName and destination
 * paths must already end with a separator before a file name is appended. Copies that must not
 * overwrite pick a free name by adding " (n)" before the extension.
 */
package transpo.system.util;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Vehicule;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import transpo.system.TimsLogger;
import transpo.system.Transport;

public class FileManager 
{
	public static String CHARSET = "UTF-8";
	/**
	 * Root of every local path; it already ends with a separator so relative paths are appended
	 * directly. Computed once at class load from user.dir, so later changes to user.dir do not
	 * move it.
	 */
	public static String ARCHIVE_DIRECTORY = System.getProperty("user.dir") + File.separator + "data" + File.separator;
	
	public static String getFilePath(Conducteur driver)
	{
		if(System.getProperty("URL") == null)
		{
			return getLocalPath(driver.getDataDirName());			
		}
		return getServerPath(driver.getDataDirName());
	}
	
	public static String getFilePath(Vehicule vehicle)
	{
		if(System.getProperty("URL") == null)
		{
			return getLocalPath(vehicle.getDataDirName());			
		}
		return getServerPath(vehicle.getDataDirName());
	}
	
	private static String getLocalPath(String dataDirName)
	{
		return ARCHIVE_DIRECTORY + dataDirName;
	}
	
	/**
	 * Only forms a well-shaped URL if HOME_PATH ends with a slash, since "data/" is appended with
	 * none in between.
	 */
	private static String getServerPath(String dataDirName)
	{
		return "http://"+System.getProperty("HOME_PATH")+"data/"+dataDirName;
	}

	/**
	 * Joins the parts with a trailing "/", so ("a", "b") becomes "a/b/". With no arguments the
	 * path is empty, which targets the archive root itself locally.
	 */
	public static boolean createDirectory(String ... directories)
	{
		TimsLogger.debug("#FileManager.createDirectory# creating directory of leve "+directories.length);
		String path = "";
		for(String parent : directories)
		{
			path += parent + "/";
		}
		if(System.getProperty("URL") == null)
		{
			return createLocalirectory(path);			
		}
		return createServerDirectory(path);
	}
	
	/**
	 * Returns true when the path already exists, even if it is a regular file, because only
	 * exists() is tested. Otherwise the result is that of mkdirs, which also creates missing
	 * parents.
	 */
	public static boolean createLocalirectory(String path)
	{
		File tmp = new File(ARCHIVE_DIRECTORY+path);
		TimsLogger.debug("#FileManager.createLocalirectory# Complete file to create "+tmp.getAbsolutePath());
		if(!tmp.exists())
		{
			return tmp.mkdirs();
		}	
		return true;
	}
	
	/**
	 * Asks create.php to make the directory and blocks the caller until the CopyFileServeur run
	 * reports done; its isSuccess is the result. Any exception while building the URL or starting
	 * the request gives false.
	 */
	public static boolean createServerDirectory(String path)
	{
		try 
		{
			URL url = Fonctions.getURL("http://"+System.getProperty("HOME_PATH"), "create.php", "?path="+path+"&check="+Fonctions.md5ciphering("test")); 
			CopyFileServeur cfs = new CopyFileServeur(null, null, url);
			cfs.start();
			// Polls every 200 ms with no time limit, so the method returns only once isDone
			// reports true. An interrupt is only printed and the wait goes on.
			while(!cfs.isDone())
			{
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				TimsLogger.verbose("#FM.createServerDirectory# On attend de sortir du script...");
			}
			return cfs.isSuccess();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	public static boolean moveDirectory(String from, String to)
	{
		TimsLogger.debug("#FileManager.moveDirectory# from "+from+" to "+to);
		if(System.getProperty("URL") == null)
		{
			return moveLocalDirectory(from, to);			
		}
		return moveServerDirectory(from, to);
	}
	
	/**
	 * Both paths are relative to ARCHIVE_DIRECTORY. The move fails if the source is missing or the
	 * target already exists, so nothing is ever merged or overwritten.
	 */
	public static boolean moveLocalDirectory(String from, String to)
	{
		File fromFile = new File(ARCHIVE_DIRECTORY+from);
		if(!fromFile.exists())
		{
			TimsLogger.debug("#FileManager.moveLocalDirectory# "+fromFile.getAbsolutePath()+" is missing");
			return false;
		}
		File toFile = new File(ARCHIVE_DIRECTORY+to);
		if(toFile.exists())
		{
			TimsLogger.debug("#FileManager.moveLocalDirectory# "+toFile.getAbsolutePath()+" ever exists");
			return false;
		}
		// getParentFile is non-null here because the path starts with the absolute
		// ARCHIVE_DIRECTORY.
		if(!toFile.getParentFile().exists())
		{
			TimsLogger.info("#FileManager.moveLocalDirectory# répertoire de l'agence absent, on crée le repertoire");
			try
			{
				// The boolean from mkdirs is not checked; if creation silently fails, renameTo
				// below returns false instead.
				toFile.getParentFile().mkdirs();
			}
			catch(Exception ex)
			{
				TimsLogger.error(ex.getMessage());
				return false;
			}
		}
		// File.renameTo is platform dependent, for instance it can fail across file systems, and
		// reports that only through its return value.
		if(!fromFile.renameTo(toFile))
		{
			TimsLogger.error("#FileManager.moveLocalDirectory# rename "+fromFile.getAbsolutePath()+" to "+toFile.getAbsolutePath()+" failed ");
			return false;
		}
		return true;
	}
	
	/**
	 * Same blocking poll as createServerDirectory, but through move.php. An interrupt during the
	 * wait is printed and ignored.
	 */
	public static boolean moveServerDirectory(String from, String to)
	{
		try 
		{
			URL url = Fonctions.getURL("http://"+System.getProperty("HOME_PATH"), "move.php", "?from="+from+"&to="+to+"&check="+Fonctions.md5ciphering("test")); 
			CopyFileServeur cfs = new CopyFileServeur(null, null, url);
			cfs.start();
			while(!cfs.isDone())
			{
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return cfs.isSuccess();
		}
		catch(Exception ex)
		{
			TimsLogger.warn("#FileManager.moveServerDirectory# Echec de copie");
			ex.printStackTrace();
			return false;
		}
	}
	
	////////////////////////////////////////////////
	//  MOVE FILE
	////////////////////////////////////////////////
	
	
	/**
	 * 
	 * @param toMove
	 * @return the name of new file
	 */
	public static String moveFile(Conducteur driver, File toMove)
	{
		// Keeps the file's own name and never overwrites; a clash produces a numbered name, which
		// is what the caller gets back.
		return moveFile(driver, toMove, toMove.getName());
	}

	/**
	 * 
	 * @param toMove
	 * @return the name of new file
	 */
	public static String moveFile(Conducteur driver, File toMove, String finalName)
	{
		if(System.getProperty("URL") == null)
		{
			return moveLocalFile(driver.getDataDirName(), toMove, finalName, false);			
		}
		return moveServerFile(driver.getDataDirName(), toMove, finalName, false);
	}
	
	/**
	 * 
	 * @param toMove
	 * @return the name of new file
	 */
	public static String moveFile(Conducteur driver, File toMove, String finalName, boolean eraseIfExist)
	{
		if(System.getProperty("URL") == null)
		{
			return moveLocalFile(driver.getDataDirName(), toMove, finalName, eraseIfExist);			
		}
		return moveServerFile(driver.getDataDirName(), toMove, finalName, eraseIfExist);
	}
	
	/**
	 * destinationPath is relative to ARCHIVE_DIRECTORY and must end with a separator, because
	 * finalName is appended to it directly. Returns the name actually used, or null if any step
	 * throws.
	 */
	public static String moveLocalFile(String destinationPath, File toMove, String finalName, boolean eraseIfExist)
	{
		TimsLogger.debug("#MoveLocalFile# "+toMove.getName()+" to "+ destinationPath);
		if(finalName == null)
			finalName = toMove.getName(); 
		
		try 
        {
			File saveDir = new File(ARCHIVE_DIRECTORY+destinationPath);
	    	if(!saveDir.exists())
	    	{
	    		// The directory is created before the clash check so the copy below has a place to
	    		// land.
	    		saveDir.mkdirs();
	    	}
	    	if(!eraseIfExist)
	    	{	    		
	    		int counter = 1;
    			// Each pass rebuilds the name from the current finalName, so numbers accumulate.
    			// Example: "report.pdf" exists, so it becomes "report (1).pdf"; if that also
    			// exists, the last dot still splits off ".pdf" and counter 2 gives "report (1)
    			// (2).pdf". A name with no dot, such as "notes", becomes "notes (1)".
    			while(checkExistingFile(destinationPath, finalName))
    			{
    				int dot = finalName.lastIndexOf(".");
    				String name = dot == -1 ? finalName : finalName.substring(0, dot);
    				String suffix = dot == -1 ? "" : finalName.substring(dot);
    				finalName = name + " (" + counter + ")" + suffix;
    				counter++;
    			}
	    	}
        	Fonctions.copy(toMove.getAbsolutePath(), ARCHIVE_DIRECTORY+destinationPath+finalName);
        	// The source is removed only when auto.delete is "1"; with the default "0" this is a
        	// copy and the original stays.
        	if(System.getProperty("auto.delete", "0").equals("1"))
        	{
        		Fonctions.deleteFile(toMove.getAbsolutePath());
        	}
        	return finalName;
        }
        catch(Exception ex)
        {
        	TimsLogger.warn("#FileManager.moveLocalFile# Echec de copie");
        	ex.printStackTrace();
        	return null;
        }
	}

	/**
	 * The clash check runs through checkExistingFile, which in server mode sends one HEAD request
	 * per candidate name. The file is then sent to upload.php under finalName. The local source is
	 * not deleted here, and null means the transfer failed or something threw.
	 */
	public static String moveServerFile(String destinationPath, File toMove, String finalName, boolean eraseIfExist)
	{
		TimsLogger.debug("#moveServerFile# "+toMove.getName()+" to "+ destinationPath);
		
		try 
        {
			if(finalName == null)
				finalName = toMove.getName(); 
			
			if(!eraseIfExist)
	    	{
    			int counter = 1;
    			while(checkExistingFile(destinationPath, finalName))
    			{
    				int dot = finalName.lastIndexOf(".");
    				String name = dot == -1 ? finalName : finalName.substring(0, dot);
    				String suffix = dot == -1 ? "" : finalName.substring(dot);
    				finalName = name + " (" + counter + ")" + suffix;
    				counter++;
    			}
	    	}
			URL url = Fonctions.getURL("http://"+System.getProperty("HOME_PATH"), "upload.php", "?path="+destinationPath+"&check="+Fonctions.md5ciphering("test"));
        	boolean success = Fonctions.transfer(toMove, finalName, url, true);
        	if(!success) return null;
        	return finalName;
        }
        catch(Exception ex)
        {
        	TimsLogger.warn("#FileManager.moveServerFile# Echec de copie");
        	ex.printStackTrace();
        	return null;
        }
	}
	
	/**
	 * Always keeps the original name and numbers it on a clash, as the driver overload without
	 * finalName does.
	 */
	public static String moveFile(Vehicule vehicle, File toMove)
	{
		if(System.getProperty("URL") == null)
		{
			return moveLocalFile(vehicle.getDataDirName(), toMove, toMove.getName(), false);			
		}
		else
		{
			return moveServerFile(vehicle.getDataDirName(), toMove, toMove.getName(), false);
		}
	}
	
	////////////////////////////////////////////
	//  CHECK FILE
	///////////////////////////////////////////
	
	public static boolean checkExistingFile(String destinationPath, String toCheck)
	{
		if(System.getProperty("URL") == null)
		{
			return checkLocalExistingFile(ARCHIVE_DIRECTORY+destinationPath+toCheck);			
		}
		return checkServerExistingFile("data/"+destinationPath+toCheck);
	}
	
	public static boolean checkLocalExistingFile(String path)
	{
		TimsLogger.debug("#checkLocalExistingFile# "+path+" "+(new File(path).exists()?"exist":"don't exist"));
		return (new File(path)).exists();
	}
	
	/**
	 * Only a 200 answer to a HEAD request counts as existing. Any exception, including an
	 * unreachable server, yields false, so the numbering loops in the move methods stop at the
	 * first candidate instead of spinning.
	 */
	public static boolean checkServerExistingFile(String url)
	{
		boolean toReturn = true;
		try
		{
			URL myURL = Fonctions.getURL(null, url);
			HttpURLConnection uc = (HttpURLConnection) myURL.openConnection();
			uc.setRequestMethod("HEAD");
			uc.connect();
			if(uc.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				toReturn = false;
			}
			TimsLogger.debug("#checkServerExistingFile# return code "+uc.getResponseCode());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			toReturn = false;
		}
		TimsLogger.debug("#checkServerExistingFile# "+url+" "+(toReturn?"exist":"don't exist"));
		return toReturn;
	}
	
	
	////////////////////////////////////////////
	//  GET FILE
	///////////////////////////////////////////

	public static File getFile(Conducteur driver, String fileName)
	{
		try
		{
			if(System.getProperty("URL") == null)
			{
				return getLocalFile(driver, fileName);			
			}
			return getServerFile(driver, fileName);
		}
		catch(IOException e)
		{
			TimsLogger.warn(e.getMessage());
			return null;
		}
	}
	
	
	/**
	 * 
	 * @param driver
	 * @param fileName
	 * @param eraseAnyway (true = on écrase quoi qu'il se passe, false = on appelle getFile(Conducteur, String))
	 * @return
	 */
	public static File getFile(Conducteur driver, String fileName, boolean eraseAnyway)
	{
		try
		{
			if(System.getProperty("URL") == null)
			{
				return getLocalFile(driver, fileName);			
			}
			return getServerFile(driver, fileName, eraseAnyway);
		}
		catch(IOException e)
		{
			TimsLogger.warn(e.getMessage());
			return null;
		}
	}
	
	////////////////////////////////////////////////
	//  Temporary file
	////////////////////////////////////////////////
	
	public static boolean moveTemporaryFile(File toMove)
	{
		if(System.getProperty("URL") == null)
		{
			return moveLocalTemporaryFile(toMove);			
		}
		return moveServerTemporaryFile(toMove);
	}
	
	/**
	 * Moves, so the source is gone on success. It returns false if the target name is already
	 * taken, with no numbering, unlike moveLocalFile.
	 */
	public static boolean moveLocalTemporaryFile(File toMove)
	{
        File saveDir = new File(ARCHIVE_DIRECTORY+BddTransport.getInstance().getCompany().getNomBase()+"\\");
    	if(!saveDir.exists()) saveDir.mkdirs();
    	File to = new File(ARCHIVE_DIRECTORY+BddTransport.getInstance().getCompany().getNomBase()+ "\\" +toMove.getName());
    	if(to.exists()) return false;
		return toMove.renameTo(to);
	}
	
	/**
	 * Uploads into the company folder named by getNomBase, sending no explicit file name, and
	 * leaves the local file in place.
	 */
	public static boolean moveServerTemporaryFile(File toMove)
	{
		try 
        {
        	URL url = Fonctions.getURL(null, "upload.php", "?path="+BddTransport.getInstance().getCompany().getNomBase()+"&check="+Fonctions.md5ciphering("test"));
        	TimsLogger.debug("#FileManager.moveServerTemporaryFile# url = "+url.toString());
        	if(!Fonctions.transfer(toMove, null, url, true)) return false;
        	
        	return true;
        }
        catch(Exception ex)
        {
        	TimsLogger.warn("#FileManager.moveServerTemporaryFile# Echec de copie");
        	ex.printStackTrace();
        	return false;
        }
	}
	
	/////////////////////////////////////////
	//  File manager
	/////////////////////////////////////////
	
	/**
	 * 
	 * @param origin
	 * @param destination
	 * @return null si fichier inexistant, une instance de file indiquant le chemin d'accès local 
	 */
	public static File getFile(String origin, String destination)
	{
		if(System.getProperty("URL") == null)
		{
			File dest = new File(destination);
			boolean ret = Fonctions.copyLocalFile(new File(origin), dest, false);
			
			if(ret) return dest;
			return null;
		}
		try
		{
			return getServerFile(origin, destination);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	public static File getServerFile(String url, String destination) throws IOException, SecurityException
	{
		return getServerFile(url, destination, false);
	}
	
	/**
	 * 
	 * @param url
	 * @param destination
	 * @param eraseAnyway : true = on écrase le fichier local même s'il est plus récent que celui du serveur
	 * @return
	 * @throws IOException
	 */
	public static File getServerFile(String url, String destination, boolean eraseAnyway) throws IOException, SecurityException
	{
		URL myURL = Fonctions.getURL(null, url);
		TimsLogger.debug("#FileManager.getServerFile# from : "+myURL.toString()+" to : "+destination);
		URLConnection uc = myURL.openConnection();
		int FileLenght = uc.getContentLength();

		// A length of -1 means the server sent no Content-Length, and the buffer below cannot be
		// sized without one.
		if(FileLenght == -1)
		{
			throw new IOException("Fichier " + url + " non valide.");
		}
		
		File tmp = new File(destination);
		if(tmp.exists())
		{
			// URLConnection.getLastModified returns 0 when the header is absent, so in that case
			// any existing local file counts as current and is returned unchanged unless
			// eraseAnyway is true.
			if(!eraseAnyway && tmp.lastModified() >= uc.getLastModified())
			{
				TimsLogger.debug("#FileManager.getServerFile# file ever exist ("+destination+")");
				return new File(destination);
			}
			else
			{
				TimsLogger.debug("#FileManager.getServerFile# file more recent detected on server ("+destination+")");
			}
		}
		
		InputStream brut = uc.getInputStream();
		InputStream entree = new BufferedInputStream(brut);

		// The whole body is held in memory in an array of exactly Content-Length bytes. A length
		// of 0 skips the loop and writes an empty file.
		byte[] donnees = new byte[FileLenght];
		int BitRead = 0;
		int deplacement = 0;
		
		// read may return fewer bytes than asked, so the loop advances the offset until the buffer
		// is full or the stream ends early.
		while (deplacement < FileLenght) 
		{
			BitRead = entree.read(donnees, deplacement, donnees.length - deplacement);
			if(BitRead == -1) break;
			deplacement += BitRead;
		}

		entree.close();

		// A short body throws before anything touches the disk, so an existing local copy is kept
		// intact.
		if (deplacement != FileLenght) 
		{
			throw new IOException("#FileManager.getServerFile# Nous n'avons lu que " + deplacement + " octets "+
					"au lieu des " + FileLenght + " attendus");
		}

		try
		{
			// createNewFile returns false rather than throwing when the file exists; the stream
			// below then truncates and rewrites it.
			tmp.createNewFile();
		}
		catch (IOException e)
		{
			TimsLogger.warn("#FileManager.getServerFile# Erreur d'I/O à la création du fichier "+destination+" (" + e.getMessage() + ")");
			e.printStackTrace();
			throw e;
		} 
		catch (SecurityException e) 
		{
			TimsLogger.warn("#FileManager.getServerFile# Erreur de sécurité à la création du fichier "+destination+" (" + e.getMessage() + ")");
			throw e;
		}
		
		FileOutputStream WritenFile = new FileOutputStream(destination);
		WritenFile.write(donnees);
		WritenFile.flush();
		WritenFile.close();

		return tmp;
	}
	
	/**
	 * fileName is appended directly to the driver's data directory. A missing file throws, which
	 * the getFile overloads turn into null.
	 */
	public static File getLocalFile(Conducteur driver, String fileName) throws IOException
	{
		String from = ARCHIVE_DIRECTORY + driver.getDataDirName() + fileName;
		File toReturn = new File(from);
		if(!toReturn.exists())
		{
			throw new IOException("Fichier " + fileName + " introuvable.");
		}
		return toReturn;
	}
	
	public static File getServerFile(Conducteur driver, String fileName) throws IOException
	{
		return getServerFile(driver, fileName, false);
	}
	
	/**
	 * The local copy is named only by fileName under Transport.savePath, whichever driver it was
	 * fetched for.
	 */
	public static File getServerFile(Conducteur driver, String fileName, boolean eraseAnyway) throws IOException
	{
		String from = "http://"+System.getProperty("HOME_PATH")+"data/"+driver.getDataDirName()+fileName;
		String to = Transport.savePath + fileName;
		return getServerFile(from, to, eraseAnyway);
	}
	
	public static File getFile(Vehicule vehicle, String fileName)
	{
		try
		{
			if(System.getProperty("URL") == null)
			{
				return getLocalFile(vehicle, fileName);			
			}
			return getServerFile(vehicle, fileName);
		}
		catch(IOException e)
		{
			TimsLogger.error("#FileManager.getFile# "+e.getMessage());
			return null;
		}
	}
	
	public static File getFile(Vehicule vehicle, String fileName, boolean eraseAnyway)
	{
		try
		{
			if(System.getProperty("URL") == null)
			{
				return getLocalFile(vehicle, fileName);			
			}
			return getServerFile(vehicle, fileName, eraseAnyway);
		}
		catch(IOException e)
		{
			System.err.println(e.getMessage());
			return null;
		}
	}
	
	public static File getLocalFile(Vehicule vehicle, String fileName) throws IOException
	{
		String from = ARCHIVE_DIRECTORY + vehicle.getDataDirName() + fileName;
		File toReturn = new File(from);
		if(!toReturn.exists())
		{
			throw new IOException("Fichier " + fileName + " introuvable.");
		}
		return toReturn;
	}
	
	public static File getServerFile(Vehicule vehicle, String fileName) throws IOException
	{
		return getServerFile(vehicle, fileName, false);
	}
	
	public static File getServerFile(Vehicule vehicle, String fileName, boolean eraseAnyway) throws IOException
	{
		String from = "http://"+System.getProperty("HOME_PATH")+"data/"+vehicle.getDataDirName()+fileName;
		String to = Transport.savePath + fileName;
		return getServerFile(from, to, eraseAnyway);
	}
		
/**
 * Permet de récupérer un fichier temporaire (qui sera identique à celui en place dans l'espace temp des conducteurs/vehicules)
 * et le donner à manipuler, le fichier original ne sera pas effacé
 * @param toGet
 * @return 
 */
	public static boolean getTemporaryFile(File toGet)
	{
		TimsLogger.debug("#FileManage.getTemporaryFile# toGet : "+toGet.getAbsolutePath());
		if(System.getProperty("URL") == null)
		{
			return getLocalTemporaryFile(toGet);			
		}
		return moveServerTemporaryFile(toGet);
	}
	
	/**
	 * Reports true unless Fonctions.copy throws.
	 */
	public static boolean getLocalTemporaryFile(File toGet)
	{
        try 
        {        	
        	Fonctions.copy(toGet.getAbsolutePath(), ARCHIVE_DIRECTORY+BddTransport.getInstance().getCompany().getNomBase()+ "\\" +toGet.getName());
        	return true;
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        	TimsLogger.warn("#FileManager.moveLocalFile# Echec de copie");
        	return false;
        }
	}
	
	/**
	 * Fetches a file from the company folder on the server into Transport.savePath, reusing a
	 * local copy that is at least as new.
	 */
	public static File getServerTemporaryFile(String fileName) throws Exception
	{
		String from = "http://"+System.getProperty("HOME_PATH")+"data/"+BddTransport.getInstance().getCompany().getNomBase()+"/"+fileName;
		String to = Transport.savePath + fileName;
		return getServerFile(from, to, false);
	}
	
	public static boolean deleteTemporaryFile(String fileName)
	{
		TimsLogger.debug("#FileManage.deleteTemporaryFile# toGet : "+fileName);
		if(System.getProperty("URL") == null)
		{
			return deleteLocalTemporaryFile(fileName);			
		}
		return deleteServerTemporaryFile(fileName);
	}
	
	public static boolean deleteLocalTemporaryFile(String fileName)
	{
        // File.delete returns false when the file does not exist or cannot be removed.
        return new File(ARCHIVE_DIRECTORY+BddTransport.getInstance().getCompany().getNomBase()+ "\\" +fileName).delete();
	}
	
	/**
	 * Unlike createServerDirectory this does not poll isDone or read isSuccess, so true only means
	 * the request to delete.php was started.
	 */
	public static boolean deleteServerTemporaryFile(String fileName)
	{
		try 
        {
        	URL url = Fonctions.getURL(null, "delete.php", "?path="+BddTransport.getInstance().getCompany().getNomBase()+"&file="+fileName+"&check="+Fonctions.md5ciphering("test"));
        	CopyFileServeur cfs = new CopyFileServeur(null, null, url);
			cfs.start();
			return true;
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        	return false;
        }
	}
}
