/*
 * Formats java.util.logging records as one line of date, time, level name and formatted message.
 * When the record carries a throwable, its full stack trace follows.
 */
package com.cynerex.steinsgate.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter
{
	public String format(LogRecord inRecord)
	{
		StringBuilder	builder = new StringBuilder();

		// The date and time patterns both render the record's millis in the default locale's
		// formats.
		builder.append(MessageFormat.format("{0, date} {0, time} ", new Date(
				inRecord.getMillis())));
		builder.append(inRecord.getLevel().getName());
		builder.append(": ");
		builder.append(formatMessage(inRecord));
		builder.append("\n");

		if(inRecord.getThrown() != null)
		{
			builder.append("Throwable occurred: ");
			Throwable t = inRecord.getThrown();
			PrintWriter pw = null;
			try
			{
				StringWriter sw = new StringWriter();
				pw = new PrintWriter(sw);
				t.printStackTrace(pw);
				builder.append(sw.toString());
			}
			finally
			{
				// Failures on close are swallowed, so they cannot replace the formatted output.
				if(pw != null)
				{
					try
					{
						pw.close();
					}
					catch (Exception e)
					{
						// Ignore
					}
				}
			}
		}
		return builder.toString();
	}
}
