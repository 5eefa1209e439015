/*
 * Rates the device as LOW, MID or HIG from four probes: the CPU core count from the entries under
 * /sys/devices/system/cpu, the highest per-core maximum frequency from the cpufreq files, and the
 * GL renderer and version strings. getQualityLevel calls each probe and turns each result into a
 * score through an ordered chain of thresholds or regexes. It then blends the scores, with the GPU
 * score weighted at three quarters. The two GPU strings can be preset through public static
 * fields, which then take the place of the GL query.
 */
package com.evrivel.ue4;

import android.opengl.GLES20;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

public class ProfileUtil
{
	public enum QualityLevel
	{
		LOW,
		MID,
		HIG
	}

	/**
	 * When non-null, these are returned as-is by getGPUFamily and getGLVersion instead of querying
	 * GL; nothing in this class assigns them.
	 */
	public static String GPUFamily, GLVersion;

	private static final int Max_Score = 1000;
	private static final int Unknown_Core_Num = 0;
	public static QualityLevel getQualityLevel()
	{
		QualityLevel level = QualityLevel.LOW;
		int core = getNumberOfCPUCores();
		// cpufreq reports kHz, so dividing by 1000 gives MHz for the frequency thresholds below;
		// for example, 2841600 becomes 2841.
		int corefreq = (int)(getMaxCpuFreq() / 1000);
		String gpufam = getGPUFamily();
		String glversion = getGLVersion();
		// Each score chain below takes its first match. An unknown core count or frequency (0)
		// scores a middle 500, whereas exactly one core scores 0. GPU patterns are tried top to
		// bottom, so "Adreno (TM) 618" scores 700 through 61[2-9] before 6[0-2] is reached, and an
		// empty or unlisted renderer falls through to 500.
		GameActivity.Log.debug(String.format("corenum:%d,corefreq:%d,gpufamily:%s,glVersion:%s", core, corefreq, gpufam, glversion));
		
		//CPU核数得分
		int corenumscore = (core >= 16 ? 1000 :
						   core >= 8 ? 800 :
						   core >= 4 ? 600 :
						   core >= 2 ? 100 :
						   core >= 1 ? Unknown_Core_Num : 500);

		//CPU主频得分
		int corefreqscore = (corefreq >= 2500 ? 1000 : 
							corefreq >= 2000 ? 800 : 
							corefreq >= 1800 ? 500 : 
							corefreq >= 1500 ? 300 :
							corefreq >= 1000 ? 200 :
						   corefreq > 0 ? 0 : 500);
		
		//GPU得分 gles
		int gpuscore =
			  (Pattern.compile("Adreno \\(TM\\) 1[0-9][0-9]").matcher(gpufam).find()) ? Unknown_Core_Num :
			  (Pattern.compile("Adreno \\(TM\\) 2[0-9][0-9]").matcher(gpufam).find()) ? 100 :
			  //过旧GPU
			  (Pattern.compile("Adreno \\(TM\\) 3[0-9][0-9]").matcher(gpufam).find()) ? 300 :
			  (Pattern.compile("Adreno \\(TM\\) 4[0-9][0-9]").matcher(gpufam).find()) ? 300 :
			  (Pattern.compile("Adreno \\(TM\\) 50[0-9]").matcher(gpufam).find()) ? 300 :
			  (Pattern.compile("Adreno \\(TM\\) 51[0-1]").matcher(gpufam).find()) ? 300 :
			  //老旧GPU
			  (Pattern.compile("Adreno \\(TM\\) 51[2-9]").matcher(gpufam).find()) ? 400 :
			  (Pattern.compile("Adreno \\(TM\\) 5[2-3]").matcher(gpufam).find()) ? 500 :
			  //一般GPU
			  (Pattern.compile("Adreno \\(TM\\) 5[4-9]").matcher(gpufam).find()) ? 800 :
			  (Pattern.compile("Adreno \\(TM\\) 60[0-9]").matcher(gpufam).find()) ? 400 :
			  (Pattern.compile("Adreno \\(TM\\) 61[0-1]").matcher(gpufam).find()) ? 400 :
			  //不错GPU
			  (Pattern.compile("Adreno \\(TM\\) 61[2-9]").matcher(gpufam).find()) ? 700 :
			  (Pattern.compile("Adreno \\(TM\\) 6[0-2]").matcher(gpufam).find()) ? 700 :
			  //相对优秀GPU
			  (Pattern.compile("Adreno \\(TM\\) 6[3-9]").matcher(gpufam).find()) ? 800 :
			  (Pattern.compile("Adreno \\(TM\\) [7-9][0-2]").matcher(gpufam).find()) ? 700 :
			  (Pattern.compile("Adreno \\(TM\\) [7-9][3-9]").matcher(gpufam).find()) ? 1000 :
			   
			  //Mali 备用
			  (Pattern.compile("Mali\\-[2-3]").matcher(gpufam).find()) ? 0 :
			  (Pattern.compile("Mali\\-4").matcher(gpufam).find()) ? 300 :
			  (Pattern.compile("Mali\\-T6").matcher(gpufam).find()) ? 300 :
			  (Pattern.compile("Mali\\-T7").matcher(gpufam).find()) ? 300 :
			  (Pattern.compile("Mali\\-T8").matcher(gpufam).find()) ? 350 :
			  (Pattern.compile("Mali\\-G5[1-1]").matcher(gpufam).find()) ? 500 :
			  (Pattern.compile("Mali\\-G5[2-9]").matcher(gpufam).find()) ? 700 :
			  (Pattern.compile("Mali\\-G7[0-1]").matcher(gpufam).find()) ? 600 :
			  (Pattern.compile("Mali\\-G7[2-9]").matcher(gpufam).find()) ? 800 :
			  (Pattern.compile("^PowerVR Rogue GM94").matcher(gpufam).find()) ? 700 :
			  //PowerVR 备用
			  (Pattern.compile("PowerVR").matcher(gpufam).find()) ? 300 :
			  (Pattern.compile("NVIDIA Tegra").matcher(gpufam).find() && Pattern.compile("^OpenGL ES 2\\.").matcher(glversion).find()) ? 300 :
			  (Pattern.compile("NVIDIA Tegra").matcher(gpufam).find() && Pattern.compile("^OpenGL ES 3\\.").matcher(glversion).find()) ? 600 :
			  (Pattern.compile("NVIDIA Tegra").matcher(gpufam).find()) ? 300 :
			   //AdreNo/Other Default设备默认给中档
				500;


		// The weights sum to 1, so the total stays within 0 to 1000 and is truncated. For example,
		// Adreno 640 (800), 8 cores (800) and 2840 MHz (1000) give 600 + 100 + 125 = 825.
		int total = (int)((double)gpuscore * 0.75f + (double)corefreqscore * 0.125f + (double)corenumscore * 0.125f);
		GameActivity.Log.debug(String.format("gpuscore:%d,corenumscore:%d,corefreqcore:%s,total:%s", gpuscore, corenumscore, corefreqscore, total));
		// 825 yields HIG; a device where every probe is unknown scores 500 on each and lands
		// exactly on MID.
		level = (total >= 700 ? QualityLevel.HIG : total >= 500 ? QualityLevel.MID : QualityLevel.LOW);

		return level;
	}

	/**
	 * Accepts names that are "cpu" followed only by digits, so cpu0 to cpu7 count while cpufreq or
	 * cpuidle are rejected; a bare "cpu" also passes because the digit loop runs zero times.
	 */
	private static final FileFilter CPU_FILTER = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			String name = pathname.getName();
			if (name.startsWith("cpu")) {
				for (int i = 3; i < name.length(); i++) {
					if (name.charAt(i) < '0' || name.charAt(i) > '9') {
						return false;
					}
				}
				return true;
			}
			return false;
		}
	};

	public static int getNumberOfCPUCores() {
		// API 10 and below report a single core without reading sysfs.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			return 1;
		}
		int cores = 0;
		try {
			// listFiles returns null when the directory cannot be listed; the resulting
			// NullPointerException is caught, leaving cores at 0, which getQualityLevel scores as
			// unknown.
			cores = new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER).length;
		} catch (final SecurityException e) {
			e.printStackTrace();
		} catch (final NullPointerException e) {
			e.printStackTrace();
		}
		return cores;
	}

	public static long getMaxCpuFreq() {
		long result = 0;
		int core = getNumberOfCPUCores();

		// Probes indices 0 to core-1 and keeps the largest value; a zero count skips the loop and
		// returns 0.
		for (int i = 0; i < core; i++) {
			long freq = getMaxCpuFreqByIndex(i);
			if (result < freq)
				result = freq;
		}
		return result;
	}

	private static long getMaxCpuFreqByIndex(final int index) {
		FileReader fr = null;
		BufferedReader br = null;
		long result = 0;
		try {
			try {
				// Only the first line is read, and a missing file leaves the result at 0, so that
				// core never raises the maximum.
				fr = new FileReader(String.format("/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq", index));
				br = new BufferedReader(fr);
				String line = br.readLine();
				result = Long.parseLong(line.trim());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static String getGPUFamily()
	{
		// A preset field wins; the GL result is not stored back, so each call without a preset
		// queries GL again.
		if (GPUFamily != null)
			return GPUFamily;
		String gpu = "";
		try {
			gpu = GLES20.glGetString(GLES20.GL_RENDERER);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// glGetString can return null, for example without a current GL context; substituting ""
		// keeps the regex matchers fed and lets the GPU score fall through to the default 500.
		if (gpu == null)
			gpu = "";
		return gpu;
	}
	public static String getGLVersion()
	{
		// Same preset and empty-string rules as getGPUFamily; the version only affects the Tegra
		// patterns, which test for an "OpenGL ES 2." or "OpenGL ES 3." prefix.
		if (GLVersion != null)
			return GLVersion;
		String glversion = "";
		try{
			glversion = GLES20.glGetString(GLES20.GL_VERSION);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
			if (glversion == null)
				glversion = "";
		return glversion;
	}
}
