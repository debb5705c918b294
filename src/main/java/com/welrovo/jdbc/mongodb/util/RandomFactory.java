package com.welrovo.jdbc.mongodb.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Creates <code>Random</code> objects from a class name and an optional algorithm.
 *
 */
public class RandomFactory
{

	/**
	 * Creates a new <code>Random</code> object.
	 *  
	 * If the randomClass is "RANDOM", a <code>Random</code> is returned.
	 * If the randomClass is null or "SECURERANDOM", a <code>SecureRandom</code> is returned; if randomMethod is not null,
	 * the algorithm named by randomMethod is used.
	 * In every other case, or if the algorithm is not available, a default <code>SecureRandom</code> is returned.
	 *
	 * @param randomClass A String that represents a class of Random that will be created.
	 * @param randomMethod A String that represents a algorithm.
	 * @return  A Random be created:
	 */
	public static Random createRandom(String randomClass, String randomMethod)
	{
		 // Any randomClass other than RANDOM or SECURERANDOM (any case) gets a default
		 // SecureRandom.
		 Random rand  = null;

		if (randomClass != null && !randomClass.equalsIgnoreCase("SECURERANDOM"))
		{
			if (randomClass.equalsIgnoreCase("RANDOM"))
			{
				rand = new Random( );
			}
		}
		else
		{
		   if(randomMethod == null)
		   {
				rand = new SecureRandom();
		   }
		   else{
				try
				{
					// An unknown algorithm name is not reported; the default SecureRandom below is
					// used instead.
					rand = SecureRandom.getInstance(randomMethod);
				}
				catch (NoSuchAlgorithmException e)
				{}
		   }
		}
		
		
		// fall back to a default SecureRandom
		if(rand == null)
			rand = new SecureRandom();
		
		return rand;
	}
}
