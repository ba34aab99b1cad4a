/*
 * Holds an antispam question and answer as a plain bean. retrieve is a native method with no Java
 * body.
 */
package ru.ralnerel.qiplib;

public class NativeCoreInfo
{
	private String antispamQuestion;
	private String antispamAnswer;

	public String getAntispamQuestion()
	{
		return antispamQuestion;
	}

	public void setAntispamQuestion(String antispamQuestion)
	{
		this.antispamQuestion = antispamQuestion;
	}

	public String getAntispamAnswer()
	{
		return antispamAnswer;
	}

	public void setAntispamAnswer(String antispamAnswer)
	{
		this.antispamAnswer = antispamAnswer;
	}
	
	public native void retrieve();	
}
