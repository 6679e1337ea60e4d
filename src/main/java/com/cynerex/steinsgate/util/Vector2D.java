package com.cynerex.steinsgate.util;

// 2-D vector for the page curl. sum, sub, normalize and mult return new vectors.
public class Vector2D
{
	public float x;
	public float y;

	public Vector2D(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	private float length()
	{
		return (float) Math.sqrt(x * x + y * y);
	}

	public float distance(Vector2D other)
	{
		return sub(other).length();
	}

	public Vector2D sum(Vector2D other)
	{
		return new Vector2D(x + other.x, y + other.y);
	}

	public Vector2D sub(Vector2D other)
	{
		return new Vector2D(x - other.x, y - other.y);
	}

	public Vector2D mult(float factor)
	{
		return new Vector2D(x * factor, y * factor);
	}

	public Vector2D normalize()
	{
		float len = length();
		return new Vector2D(x / len, y / len);
	}
}
