/*
 * Drives a computer opponent: a Difficulty sets the parameters of a curve that turns a normally
 * distributed random number into the delay before the bot fires, and it also scales how far and
 * how slowly the bot moves. Between fights, difficulty is stepped up or down in one of two ways:
 * by one enum position, bounded by limits derived from the player's level, or through an integer
 * counter read from the application state. All state is static, so setParametersGivenDifficulty
 * must run before QuadraticModel or GaussianModel. maximumOppMoveRange must be set before the
 * first move is chosen, because the move list is built once from it.
 */
package com.calvanix.outlawsniper.botbehaviour;

import android.util.Log;

import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.activities.MainActivity;

import java.util.ArrayList;
import java.util.Random;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGPoint;

public class Bot {
	
	private static final String TAG = "Bot";
	/**
	 * Declaration order matters: increaseDifficulty and decreaseDifficulty move by one ordinal, so
	 * inserting or reordering constants changes which difficulty follows which.
	 */
	public static enum Difficulty {
		absoluteEasiest, firstFight, secondFight, thirdFight, extremelyEasy, veryEasy, easy, medium, hard, veryHard, extremelyHard, 
		absoluteHardest, absoluteHardest1, absoluteHardest2, absoluteHardest3, absoluteHardest4;
	}
	/**
	 * Full width of the bot's horizontal movement area; a move is allowed only if it keeps
	 * position.x strictly within half of this on either side of zero.
	 */
	public static float maximumOppMoveRange;
	static ArrayList<float[]> allMoves;
	static ModelType modelType = ModelType.Quadratic;
	public static enum ModelType {
		Gaussian, Quadratic;
	}
    /**
     * Integer scale read by getDifficultyLevel: below 5 means extremelyEasy, 5 to 10 map one to
     * one from veryEasy to extremelyHard, and 11 or more give absoluteHardest; the starting 4
     * therefore means extremelyEasy.
     */
    public static int currentDifficulty = 4;
	public static String[] botNames = {"syztrix", "doogster", "DosSantos", "DGlenn", "JFelix", "JoshyRolls", 
			"Roy Batty", "xxShooterxx", "winny", "JOHNNY BLAZE", "Tomasz", "Sibunadrol", "The Prosector", "Scoob Nation",
			"Xtreme786", "Greg", "Baradeb", "Jlow", "Vroom7", "Cheekstar", "ptyrala", "josh", "Robbie", "Gohdang", 
			"DRkidd", "Lee Sanchez", "Pangsta", "Wabnum", "Mazz", "The Don", "Geronimo", "Adzia", "Shunie", "Skilz", 
			"Pat Da Gold", "Krugerboy", "OldPapasan", "MNWildOne", "big00se773", "Th3 King", "brian", 
			"Racer X", "Matrix", "Lame Dad", "King", "William", "Fabian RB", "Sophiel", "van buren", "BIG JER", "Rapenz",
			"Code", "Nels", "Bboy", "Hustler", "Teamgreen9r", "Poogene", "Speed Demon", "Aresnal 1", "VikinoPower", 
			"Rict", "Dendito", "Jstreet", "Fazer", "saso11", "Piggie Wiggle", "arizona", "E4SY NOW", "LA Fan 3", "abtiqua", 
			"BOB", "jeremiahh", "DollaBill036", "Declan anti", "Journey Juls", "lil smokey", "Harrynutz", "FREE WINS", 
			"GordOH", "Boostin", "Yuki", "TitanPBD", "Diable Blanco", "pyro", "NUC13R", "balki", "Marquavious", "cobra", 
			"PIFF Daddy", "FreezeMachine", "ROCKET", "DkEsKimO", "84 CAPRICE", "ManofWidsom", "samari", "Bisko", "Gurtz", 
			"Vortmos", "    andia", "MoMo", "Nick", "Vipergtsam", "kais", "Hugh Janus", "alfista", "iSpore", "Yeti", 
			"Redd", "ICEMAN", "Alex", "Smith", "Dirr", "D Mill", "Pshht", "Jacka-L", "DenT", "Snake", "da bawler", "Newgod", 
			"Jwjoliveria", "KillaB", "Ghost", "Blank Woman", "Hova", "Turbo", "Sephiroth", "Born2ride", "Skyy", "Lilkim"};

	/**
	 * Picks one name uniformly, using a fresh Random on each call, so the same name can come up in
	 * successive calls.
	 */
	public static String randomBotName() {
		int rnd = new Random().nextInt(botNames.length);
		return botNames[rnd];
	}
	
	/**
	 * Lazily builds twelve candidate moves, six with negative and six with positive x offsets,
	 * each as {first value, signed offset}. The offsets are fractions of maximumOppMoveRange taken
	 * on the first call, so a later change to the range does not affect the cached list.
	 */
	static ArrayList<float[]> allMoves() {
		if (allMoves == null) {
			float s = maximumOppMoveRange;
			allMoves = new ArrayList<float[]>();
			allMoves.add(new float[]{0.6F, -s * 0.1f});
			allMoves.add(new float[]{1.2F, -s * 0.2f});
			allMoves.add(new float[]{2.4F, -s * 0.4f});
			allMoves.add(new float[]{3.6000001F, -s * 0.6f});
			allMoves.add(new float[]{4.5F, -s * 0.75f});
			allMoves.add(new float[]{5.4375F, -s * 1.0f});
			allMoves.add(new float[]{0.6F, s * 0.1f});
			allMoves.add(new float[]{1.2F, s * 0.2f});
			allMoves.add(new float[]{2.4F, s * 0.4f});
			allMoves.add(new float[]{3.6000001F, s * 0.6f});
			allMoves.add(new float[]{4.5F, s * 0.75f});
			allMoves.add(new float[]{5.4375F, s * 1.0f});			
		}
		return allMoves;
	}
	
	/**
	 * Peak delay in seconds for both curves; setPars overwrites it for each difficulty.
	 */
	static float maxTimeBeforeFiring = 17.0F;
	// only used by GaussianModel
	static float standard_deviation = 0.13F;
	/**
	 * mean is the x at which both curves peak; sharpness_coefficient is the negative factor that
	 * bends QuadraticModel downward.
	 */
	static float mean = 0.5F; static float sharpness_coefficient = -85.0F;
	static Random numGen = new Random();
	public Bot() {
	}

	
	/**
	 * Mainly varies the peak delay: lower values mean shorter waits, from 60 seconds for
	 * absoluteEasiest down to 0.75 for absoluteHardest4. absoluteEasiest also widens the Gaussian
	 * spread to 0.99, while every other case uses 0.11.
	 */
	public static void setParametersGivenDifficulty(Difficulty difficulty) {
		Log.i(TAG, "RandomFireInterval Difficulty = " + difficulty.toString());
		switch (difficulty) {
		case absoluteEasiest: setPars(60.0F, 0.990F, 0.5F, -85.0F);  break; 
		case firstFight: setPars(40.0F, 0.11F, 0.5F, -85.0F);  break; 
		case secondFight: setPars(30.0F, 0.11F, 0.5F, -85.0F);  break; 
		case thirdFight: setPars(30.0F, 0.11F, 0.5F, -85.0F);  break; 
		case extremelyEasy: setPars(35.0F, 0.11F, 0.5F, -85.0F);  break; 
		case veryEasy: setPars(30.0F, 0.11F, 0.5F, -85.0F);  break; 
		case easy: setPars(25.0F, 0.11F, 0.5F, -85.0F);  break; 
		case medium: setPars(20.0F, 0.11F, 0.5F, -85.0F);  break; 
		case hard: setPars(15.0F, 0.11F, 0.5F, -85.0F);  break; 
		case veryHard: setPars(12.0F, 0.11F, 0.5F, -85.0F);  break; 
		case extremelyHard: setPars(7.0F, 0.11F, 0.5F, -85.0F);  break; 
		case absoluteHardest: setPars(4.0F, 0.11F, 0.5F, -85.0F);  break; 
		case absoluteHardest1: setPars(3.0F, 0.11F, 0.5F, -85.0F);  break; 
		case absoluteHardest2: setPars(2.0F, 0.11F, 0.5F, -85.0F);  break; 
		case absoluteHardest3: setPars(1.0F, 0.11F, 0.5F, -85.0F);  break; 
		case absoluteHardest4: setPars(0.75F, 0.11F, 0.5F, -85.0F);  break; 
		 } 
	}
	
	public static void setPars(float maxTime, float standard_dev, float m, float s) {
		maxTimeBeforeFiring = maxTime; standard_deviation = standard_dev;
		mean = m; sharpness_coefficient = s;
	}
	
	/**
	 * Maps a standard normal sample g to (g + 3) / 6, so the mean is 0.5 and one standard
	 * deviation is about 0.167. g = -3 gives 0 and g = 0 gives 0.5; samples beyond ±3 land outside
	 * 0..1, and negative results are folded back by abs.
	 */
	public static double getRandom() {
		// mostly gives a value between 0 and 1, with more values near 0.5
		return Math.abs((numGen.nextGaussian() + 3.0) / 6.0);
	}
		
	/**
	 * Reapplies the difficulty's parameters, draws x and evaluates the quadratic curve. Example
	 * for medium (peak 20): x = 0.3 gives -85 * 0.04 + 20 = 16.6 seconds, returned as 16600
	 * milliseconds.
	 */
	public static double getFireInterval_inMilliseconds(Difficulty difficulty) {
		setParametersGivenDifficulty(difficulty);
		double i, x = getRandom();
	    i = QuadraticModel(x);
	    MLog.i(TAG, "next shot in: " + String.valueOf(i + " seconds. X = " + String.valueOf(x) + ", difficulty = " + difficulty.toString()));
		return i * 1000;
	}
	
	/**
	 * Keeps only moves whose unscaled offset leaves position.x strictly inside
	 * ±maximumOppMoveRange / 2, then scales the chosen offset by the difficulty coefficient: 0 for
	 * firstFight, 0.5 for secondFight, otherwise 1. Example with range 400 and x = 100: the +240
	 * move is dropped since 340 ≥ 200, while -40 stays since 60 < 200. If no move passes,
	 * nextInt(0) throws IllegalArgumentException.
	 */
	public static float[] getNextMoveDistanceForOpponent_GivenDifficultyAndStartingPosition(Difficulty difficulty, float initialPos, CGPoint characterWrapperPosition) {
		float o1, m, c = getOppMoveCoefficientForDifficulty(difficulty);
		ArrayList<float[]> allMoves = allMoves();
		Random random = new Random();	
		ArrayList<float[]> possibleMoves = new ArrayList<float[]>();
		Log.i(TAG, "allMoves " + allMoves);
		for (int i1 = 0; i1 < allMoves.size(); i1++) {
			float[] moveArr = allMoves.get(i1);
			m = moveArr[1]; 
			if (Math.abs(characterWrapperPosition.x + m) < Bot.maximumOppMoveRange * 0.5f) {
				o1 = moveArr[0];
				possibleMoves.add(new float[]{o1, m * c});				
			}
		}	
	    Log.i(TAG, "possibleMoves " + possibleMoves);
		return possibleMoves.get(random.nextInt(possibleMoves.size()));
	}
	
	/**
	 * Duration grows linearly with distance as multiplier * |moveDis| / 200, so 80 units give 0.4
	 * by default and 2.0 for secondFight.
	 */
	public static float getBotMovementDuration_GivenDifficultyAndMoveDistance(Difficulty diff, float moveDis) {
		float multiplier = 1.0f;
		switch (diff) {
		case secondFight: multiplier = 5.f; break;
		case firstFight: multiplier = 999f; break;
		default: break;
		}
		return (multiplier * Math.abs(moveDis)) / 200f;
	}
	
	private static float getOppMoveCoefficientForDifficulty(Difficulty d) {
		float c = 1.0f;
		switch (d) {
		case secondFight: c = 0.5f; break;
		case firstFight: c = 0.0f; break;
		default: break;
		}
		return c;
	}
	
	/**
	 * Floor used when lowering difficulty: level 1 or less gives extremelyEasy, 2 gives veryEasy,
	 * 3-4 easy, 5-19 medium, 20-29 hard, and 30 or above veryHard.
	 */
	public static Difficulty getMinimumDifficultyFromLevel(int myLevel) {
		return myLevel < 2 ? Difficulty.extremelyEasy : myLevel < 3 ? Difficulty.veryEasy: myLevel < 5 ? Difficulty.easy : 
			myLevel < 20 ? Difficulty.medium : myLevel < 30 ? Difficulty.hard : myLevel >= 30 ? Difficulty.veryHard : Difficulty.veryHard; 
	}
	
	/**
	 * Ceiling used when raising difficulty: below 2 gives easy, 2 gives medium, 3-9 hard, 10-14
	 * veryHard, 15-19 extremelyHard, and 20 or above absoluteHardest.
	 */
	public static Difficulty getMaximumDifficultyFromLevel(int myLevel) {
		return myLevel < 2 ? Difficulty.easy : myLevel < 3 ? Difficulty.medium : myLevel < 5 ? Difficulty.hard : 
			myLevel < 10 ? Difficulty.hard : myLevel < 15? Difficulty.veryHard : myLevel < 20? Difficulty.extremelyHard : 
			myLevel >= 20? Difficulty.absoluteHardest : Difficulty.easy; 
	}
	
	
	/**
	 * Reads the stored counter from AppState, which requires CCDirector.theApp to be a
	 * MainActivity whose application context is an AppState. It then moves the counter one step up
	 * when the bot won and one step down when it lost. The new value is kept only in
	 * currentDifficulty. It maps like getDifficultyLevel, except that 12-14 reach
	 * absoluteHardest1-3 and 15 or more give absoluteHardest4; for example, a stored 7 and a bot
	 * win give 8, which is hard.
	 */
	public static Difficulty changeDifficultyLevel(boolean botWon) {
		MainActivity activity = (MainActivity) CCDirector.theApp;
		AppState app = (AppState) activity.getApplicationContext();

		currentDifficulty = app.getBotDifficulty();	
        if (botWon) { currentDifficulty ++; } else { currentDifficulty --; }
        Log.i(TAG, "oppDiffA" + currentDifficulty + botWon);
        return currentDifficulty < 5? Difficulty.extremelyEasy : currentDifficulty == 5? Difficulty.veryEasy :
        	currentDifficulty == 6? Difficulty.easy : currentDifficulty == 7? Difficulty.medium :
        		currentDifficulty == 8? Difficulty.hard : currentDifficulty == 9? Difficulty.veryHard :
        			currentDifficulty == 10? Difficulty.extremelyHard : currentDifficulty == 11? Difficulty.absoluteHardest :
        			currentDifficulty == 12? Difficulty.absoluteHardest1 : currentDifficulty == 13? Difficulty.absoluteHardest2 :
        				currentDifficulty == 14? Difficulty.absoluteHardest3 : currentDifficulty >= 15? Difficulty.absoluteHardest4 : Difficulty.easy;
		}
	
	public static Difficulty getDifficultyLevel() {
        return currentDifficulty < 5? Difficulty.extremelyEasy : currentDifficulty == 5? Difficulty.veryEasy :
        	currentDifficulty == 6? Difficulty.easy : currentDifficulty == 7? Difficulty.medium :
        		currentDifficulty == 8? Difficulty.hard : currentDifficulty == 9? Difficulty.veryHard :
        			currentDifficulty == 10? Difficulty.extremelyHard : 
        				currentDifficulty >= 11? Difficulty.absoluteHardest : Difficulty.easy;

	}
	
	public static Difficulty increaseDifficultyGivenLevel(Difficulty oldDifficulty, int myLevel) {
		return increaseDifficulty(oldDifficulty, Bot.getMaximumDifficultyFromLevel(myLevel));
	}
	
	public static Difficulty decreaseDifficultyGivenLevel(Difficulty oldDifficulty, int myLevel) {
		return decreaseDifficulty(oldDifficulty, Bot.getMinimumDifficultyFromLevel(myLevel));
	}	
	
	/**
	 * Steps one ordinal up unless already at the level's ceiling or at veryHard, in which case the
	 * ceiling itself is returned. For example, hard with a ceiling of absoluteHardest gives
	 * veryHard, and veryHard then yields absoluteHardest directly.
	 */
	public static Difficulty increaseDifficulty(Difficulty oldDifficulty, Difficulty maximumForLevel) {
		if (oldDifficulty == maximumForLevel || oldDifficulty == Difficulty.veryHard) {
			MLog.i(TAG, "Can't increase difficulty from: " + oldDifficulty.toString() + " with max: " + maximumForLevel.toString());
			return maximumForLevel;
		} else {
			return Difficulty.values()[oldDifficulty.ordinal()+1];
		}
	}
	
	/**
	 * Steps one ordinal down unless at the level's floor, at extremelyEasy, or at one of the three
	 * scripted fight difficulties, all of which return the floor. For example, medium with floor
	 * easy gives easy, and firstFight returns the floor rather than moving to absoluteEasiest.
	 */
	public static Difficulty decreaseDifficulty(Difficulty oldDifficulty, Difficulty minimumForLevel) {
		if (oldDifficulty == minimumForLevel || 
				oldDifficulty == Difficulty.extremelyEasy || oldDifficulty == Difficulty.firstFight ||
					oldDifficulty == Difficulty.secondFight || oldDifficulty == Difficulty.thirdFight)  {
			MLog.i(TAG, "Can't decrease difficulty from: " + oldDifficulty.toString() + " with minimum: " + minimumForLevel.toString());
			return minimumForLevel;
		} else {
			return Difficulty.values()[oldDifficulty.ordinal()-1];
		}
	}

    // downward parabola peaking at maxTimeBeforeFiring when x == mean
    public static double QuadraticModel(double x) {

        // With the default coefficients, x = mean gives the full peak, and the value falls by 85
        // times the squared distance from mean. abs folds negative results back, so for peak 20
        // and x = 0 the result is |-21.25 + 20| = 1.25 seconds.
        double modifier = sharpness_coefficient * Math.pow((x - mean), 2) + maxTimeBeforeFiring;
        return Math.abs(modifier);
    }

    // Gaussian curve scaled by maxTimeBeforeFiring, centred on mean
    public static double GaussianModel(double x) {

        // Example with standard deviation 0.13 and x one deviation from mean: a = 0.5 and
        // exp(-0.5) ≈ 0.607, so a 20 second peak gives about 12.1 seconds.
        double a = Math.pow((x - mean) / (Math.sqrt(2) * standard_deviation), 2);
        double b = Math.exp(-a);

        return maxTimeBeforeFiring * b;
    }
	
	/**
	 * Samples both curves for every Difficulty, one fight each.
	 */
	public static void TestModels() {
		ModelTest_varyDifficulty(ModelType.Gaussian, true);
		ModelTest_varyDifficulty(ModelType.Quadratic, true);
	}
	
	public static void ModelTest_varyDifficulty(ModelType type, boolean testAllDificulties) {
		Difficulty[] diff = Difficulty.values();
		for (int j = 0; j < diff.length; j++) {
			ModelTest_multipleFights(type, 1, diff[j]);
		}		
	}
	
	/**
	 * Each fight draws five samples and sums them into averageInSeconds, clearing the sum after
	 * the fifth sample (i == 4). setParametersGivenDifficulty runs first so the curves use that
	 * difficulty's peak.
	 */
	public static void ModelTest_multipleFights(ModelType type, int num_fights, Difficulty difficulty) {
		double averageInSeconds = 0.0f;
		setParametersGivenDifficulty(difficulty);
		for (int i2 = 0; i2 < num_fights; i2++) {
			for (int i = 0; i < 5; i++) {
				double x = getRandom();
				double i1 = ModelType.Gaussian == type ? QuadraticModel(x) : GaussianModel(x);
				averageInSeconds += i1;
				if (i % 4 == 0 && i != 0) {
					averageInSeconds = 0.0f;
				}
			}		
		}
	}
	

}
