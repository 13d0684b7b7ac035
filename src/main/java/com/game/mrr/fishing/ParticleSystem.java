/*
 * Class-wide manager for ripple particles. spawn() takes a Particle from a pool and places it at a
 * point, but only while GamePrefs.circleAnimation is on. drawAll() draws each live particle as a
 * ripple and hands dead or null entries back to the pool. Every method locks the class.
 */
package com.game.mrr.fishing;

import android.graphics.Canvas;

import com.game.mrr.GamePrefs;
import com.game.mrr.util.ObjectFactory;
import com.game.mrr.util.ObjectPool;

import java.util.ArrayList;
import java.util.List;

public class ParticleSystem
{
	private static ObjectFactory<Particle> particleFactory = new ObjectFactory<Particle>()
	{
		public Particle create()
		{
			return new Particle();
		}
	};
	private static ObjectPool<Particle> particlePool = new ObjectPool<Particle>(particleFactory, 100);
	private static List<Particle> activeParticles = new ArrayList<Particle>();
	private static List<Particle> scratchParticles = new ArrayList<Particle>();

	public static synchronized void clear()
	{
		activeParticles.clear();
	}

	public synchronized static void drawAll(Canvas canvas)
	{
		if (activeParticles.size() == 0)
			return;

		// Survivors are gathered in scratchParticles instead of being removed in place, because
		// removing from the list during a for-each loop would throw
		// ConcurrentModificationException; the list is then refilled from the scratch list.
		for(Particle particle: activeParticles)
		{
			if(particle == null || particle.isDead())
			{
				particlePool.release(particle);
				continue;
			}

			scratchParticles.add(particle);
			particle.drawRipple(canvas);
		}

		activeParticles.clear();
		activeParticles.addAll(scratchParticles);
		scratchParticles.clear();
	}

	// add one particle
	public synchronized static void spawn(int x, int y, int direction)
	{
		if(GamePrefs.circleAnimation)
		{
			Particle particle = particlePool.obtain();
			particle.reset(x, y);
			activeParticles.add(particle);
		}
	}
}
