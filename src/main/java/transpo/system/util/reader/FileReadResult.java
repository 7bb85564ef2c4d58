/*
 * Holds the outcome of reading one file: its name, an int status, a result text, an info Message
 * and a resume text. FileReadManager treats status 0 as error and 3 as warning, shows result or
 * info as the message, and passes resume alongside it.
 */
package transpo.system.util.reader;

import transpo.system.util.messaging.Message;
import transpo.system.util.messaging.StringMessage;

/**
 * Describes the status result of reading a file.
 */
public class FileReadResult
{
	
	private int status = 0 ;
	private String file = null ;
	private String result = null ;
	private Message info = null ;
	private String resume = null ;

	/**
	 * Wraps the String info in a StringMessage so both constructors store a Message.
	 */
	public FileReadResult(String file, int status, String result, String info, String resume)
	{
		this.file = file ;
		this.status = status ;
		this.result = result ;
		this.info = new StringMessage(info) ;
		this.resume = resume ;
	}
	
	public FileReadResult(String file, int status, String result, Message info, String resume)
	{
		this.file = file ;
		this.status = status ;
		this.result = result ;
		this.info = info ;
		this.resume = resume ;
	}

	
	/**
	 * Leaves status 0, which FileReadManager reads as an error, and every text field null.
	 */
	public FileReadResult()
	{
		
	}
	
	public String getFile()
	{
		return file;
	}
	public void setFile(String file)
	{
		this.file = file;
	}
	public int getStatus()
	{
		return status;
	}
	public void setStatus(int status)
	{
		this.status = status;
	}
	public String getResult()
	{
		return result;
	}
	public void setResult(String result)
	{
		this.result = result;
	}

	public Message getInfo()
	{
		return info;
	}

	public void setInfo(Message info)
	{
		this.info = info;
	}

	public String getResume()
	{
		return resume;
	}

	public void setResume(String resume)
	{
		this.resume = resume;
	}
	
}
