/*
 * Drives combat in a running game through the phone's keys and checks the effects on the canvas
 * fields. It covers guns and missiles against a placed enemy plane, and enemy bullets and missiles
 * against the player. Enemy fire comes at random, so the tests wait on the canvas flags that mark
 * a shot in flight rather than on fixed times, and they force missiles by setting those flags
 * directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CombatTest {
	@Test
	public void gunsDestroyThePlaneUnderTheCrosshair() {
		GameCanvas c = Phone.menu();
		Phone.flyMission();
		Enemy e = Phone.plane();
		// Centres the sprite on (64, 45) using its size from spriteSizes; for a sprite 16 wide and
		// 10 high that gives posX 56 and posY 40.
		e.posX = 64 - Enemy.spriteSizes[e.variant][0] / 2;
		e.posY = 45 - Enemy.spriteSizes[e.variant][1] / 2;
		// Holding '1' for 300 ms keeps the guns firing long enough for exactly one kill to count.
		Phone.hold('1', 300);
		assertEquals(1, c.killCount);
		assertEquals(1, c.destroyedCount);
		assertTrue(e.exploding);
	}

	@Test
	public void threeLocksOnATargetInTheSightAndFiresAMissile() {
		GameCanvas c = Phone.menu();
		Phone.flyMission();
		Enemy e = Phone.plane();
		e.posX = 50;
		e.posY = 30;
		// The first press of '3' only locks; the second fires, taking the missiles from level
		// one's 20 down to 19.
		Phone.press('3');
		assertTrue(c.targetLocked);
		assertTrue(e.targeted);
		Phone.press('3');
		assertEquals(19, c.missileCount);
		Phone.waitFor(() -> !c.missileFlying, "the missile's flight ends");
		assertFalse(c.targetLocked);
	}

	@Test
	public void enemyBulletsHitUnlessOneDirectionIsHeld() {
		GameCanvas c = Phone.menu();
		Phone.flyMission();
		c.minutesLeft = 9; // minutes on the clock: it doesn't run out while enemies fire at random
		Phone.waitFor(() -> c.bulletsIncoming, "an enemy shot");
		Phone.waitFor(() -> !c.bulletsIncoming, "the shot hits");
		// One enemy bullet hit leaves health at 6.
		assertEquals(6, c.health);
		Phone.waitFor(() -> c.bulletsIncoming, "a second shot");
		Phone.hold('4', 700);
		Phone.waitFor(() -> !c.bulletsIncoming, "the shot is evaded");
		assertEquals(6, c.health);
		// A bullet hit costs 2 in these tests (6 to 4 in PauseTest), so with health at 2 the next
		// hit ends the game.
		c.health = 2;
		Phone.waitFor(() -> c.state == GameCanvas.STATE_13, "game over when health is gone");
	}

	@Test
	public void enemyMissilesFromLevelTwoHitUnlessThreeDirectionsAreHeld() {
		GameCanvas c = Phone.menu();
		Phone.flyLevelTwo();
		// Raised so that a missile hit, which costs 4, cannot end the game partway through the
		// test.
		c.health = 16;
		launchMissile(c);
		int health = c.health;
		Phone.waitFor(() -> !c.missileIncoming, "the missile hits");
		assertEquals(health - 4, c.health);
		launchMissile(c);
		health = c.health;
		Phone.hold('4', 700);
		Phone.hold('6', 700);
		Phone.hold('8', 700);
		Phone.waitFor(() -> !c.missileIncoming, "the missile is evaded");
		assertEquals(health, c.health);
	}

	/** Sets what the game sets when an enemy fires a missile, which it does at random about once a minute. */
	private static void launchMissile(GameCanvas c) {
		// Waits until no enemy shot is in flight, so the forced missile does not overlap a bullet
		// the game fired itself.
		Phone.waitFor(() -> !c.shotFired, "no enemy fire in flight");
		c.shotFired = true;
		c.missileStartTime = System.currentTimeMillis();
		c.missileIncoming = true;
	}
}
