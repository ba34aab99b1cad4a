/*
 * Holds one message received from native code: type, texts, contact handles, time, location and
 * attachments. Attachments are grouped by file id, and each file is a list of typed fragments such
 * as a URL, title or artist. extendHistoryAttachment copies one fragment into a
 * History.Attachment, so calling it for every fragment of a file fills in one History.Attachment.
 */
package ru.ralnerel.qiplib;

import java.util.List;
import java.util.Vector;

import ru.ralnerel.reborn.data.History;
import ru.ralnerel.reborn.util.DebugHelper;
import ru.ralnerel.reborn.util.StringUtils;

public class NativeMessageInfo
{
	/**
	 * The outer index is the file id; each inner list holds that file's fragments in arrival
	 * order.
	 */
	private List<List<Attachment>> attachments = new Vector<List<Attachment>>();
	
	public int			handle;
	public int			messageType;
	public String		text2;
	public String 		text;
	public int 			contactHandle;
	public int 			metaContactHandle;
	public long			unixTime;
	public float		latitude;
	public float		longitude;
	
	public static class Attachment
	{	
		/**
		 * Incoming type ints are compared against ordinal(), so these constants must keep this
		 * order for each int to keep its meaning.
		 */
		public enum Type {
			image_preview_url,
			image_full_url,
			audio_url,
			audio_artist,
			audio_title,
			video_url,
			video_title,
			document_url,
			document_title,
			document_ext
		}
		
		private int type = 0;
		private String path = null;
		
		protected Attachment(int type, String path)
		{
			this.type = type;
			this.path = path;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}
		
		/**
		 * Works in two independent passes: the first picks the attachment kind and the second
		 * picks which field path fills. Example: type 4 is audio_title, giving kind Audio and
		 * setTitle(path). A type outside the enum changes nothing.
		 */
		public void extendHistoryAttachment(History.Attachment hAttach)
		{
			if (type == Type.image_full_url.ordinal() ||
				type == Type.image_preview_url.ordinal())
				hAttach.setType(History.Attachment.Type.Image);
			else if (type == Type.audio_artist.ordinal() ||
					 type == Type.audio_title.ordinal() ||
					 type == Type.audio_url.ordinal())
				hAttach.setType(History.Attachment.Type.Audio);
			else if (type == Type.document_ext.ordinal() ||
					 type == Type.document_title.ordinal() ||
					 type == Type.document_url.ordinal())
				hAttach.setType(History.Attachment.Type.Document);
			else if (type == Type.video_title.ordinal() ||
					 type == Type.video_url.ordinal())
				hAttach.setType(History.Attachment.Type.Video);
			
			if (type == Type.image_preview_url.ordinal())
				hAttach.setPreviewUrl(path);
			else if (type == Type.audio_url.ordinal() ||
					 type == Type.document_url.ordinal() ||
					 type == Type.image_full_url.ordinal() ||
					 type == Type.video_url.ordinal())
				hAttach.setFullUrl(path);
			else if (type == Type.audio_title.ordinal() ||
					 type == Type.document_title.ordinal() ||
					 type == Type.video_title.ordinal())
				hAttach.setTitle(path);
			else if (type == Type.audio_artist.ordinal())
				hAttach.setArtist(path);
			else if (type == Type.document_ext.ordinal())
				hAttach.setExtension(path);
		}
	}
	
	/**
	 * Appends at most one new file list per call, so a file id must be an existing one or the next
	 * in sequence. With two files held, file_id 2 opens a third list, while file_id 3 makes get
	 * throw IndexOutOfBoundsException.
	 */
	public void addAttachment(int file_id, int type, String path)
	{
		Attachment attach = new Attachment(type, path); 
		if (attachments.size() <= file_id)
			attachments.add(new Vector<Attachment>());
		List<Attachment> attaches = attachments.get(file_id);
		if (attaches != null)
			attaches.add(attach);
	}
	
	/**
	 * Counts files, not fragments.
	 */
	public boolean hasAttachments()
	{
		return attachments.size() > 0;
	}
	
	public int getAttachmentsCount()
	{
		return attachments.size();
	}
	
	public List<Attachment> getAttachment(int file_id)
	{
		return attachments.get(file_id);
	}
	
	/**
	 * Logs type, texts, a hex dump of text and each fragment. Any Throwable is swallowed, so
	 * dumping never reaches the caller as an error.
	 */
	public void dump()
	{
		try
		{
			DebugHelper.d(getClass().getSimpleName(), "Dumping message");
			DebugHelper.d(getClass().getSimpleName(), "\tType: " + Integer.toString(messageType));
			DebugHelper.d(getClass().getSimpleName(), "\tText1: " + text);
			DebugHelper.d(getClass().getSimpleName(), "\tDump: " + StringUtils.stringToHex(text));
			DebugHelper.d(getClass().getSimpleName(), "\tText2" + text2);
			DebugHelper.d(getClass().getSimpleName(), "Attachments");
			for (int file_id = 0; file_id < attachments.size(); ++file_id)
			{
				DebugHelper.d(getClass().getSimpleName(), "\tAttachment " + Integer.toString(file_id));
				for (int i = 0; i < attachments.get(file_id).size(); ++i)
				{
					Attachment attach = attachments.get(file_id).get(i);
					DebugHelper.d(getClass().getSimpleName(), "\t\t" + Integer.toString(i) + ": " + Integer.toString(attach.getType()) + " = " + attach.getPath());					
				}
			}
		}
		catch (Throwable e) {}
	}
}
