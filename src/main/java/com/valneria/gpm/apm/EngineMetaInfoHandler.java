/*
 * Holds engine and graphics metadata in one static instance, which setEngineMetaInfo overwrites
 * field by field, and resolves GPU vendor, renderer and version in getGpuInfo. For non-Unity
 * engines the GPU info comes first from the in-memory value if valid, then from the "apm_cfg"
 * shared preferences, then from live OpenGL ES strings or a Vulkan query through the native
 * helper, and the result is written back to preferences. "NA" or null in any of the three strings
 * marks the info invalid. Integer flags count as true only when equal to 1.
 */
package com.valneria.gpm.apm;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.GLES30;

import com.valneria.gpm.jni.GPMNativeHelper;
import com.valneria.gpm.utils.GPMLogger;

public class EngineMetaInfoHandler {

    /**
     * The constructor's "NA" defaults are overwritten at once by the arguments, so null arguments
     * stay null and make isValid false.
     */
    public static class GpuInfo {
        private String mVendor;
        private String mRender;
        private String mVersion;

        public GpuInfo(String vendor, String render, String version) {
            mVendor = "NA";
            mRender = "NA";
            mVersion = "NA";

            setGpuDevice(vendor, render, version);
        }

        public void setGpuDevice(String vendor, String render, String version) {
            mVendor = vendor;
            mRender = render;
            mVersion = version;

        }

        public String getVendor() {
            return mVendor;
        }

        public String getRender() {
            return mRender;
        }

        public String getVersion() {
            return mVersion;
        }

        public boolean isValid() {
            if (null != mVendor && null != mRender && null != mVersion
                    && !mVendor.equals("NA") && !mRender.equals("NA") && !mVersion.equals("NA")) {
                return true;
            }
            return false;
        }
    }
    public enum EngineType {
        Unity,
        Unreal,
        UnKnow;
    }
    private GpuInfo mGpuInfo;
    private EngineType mEngineType;
    private String mEngineVersion;
    private int mGraphicApi;
    private int mGraphicMemSz;
    private boolean mGraphicMT;
    private int mSupportRenderTargetCount;
    private boolean mIsOpenGLES;

    /**
     * Starts with type UnKnow and all "NA" strings, so a getGpuInfo call before setEngineMetaInfo
     * takes the non-Unity lookup path.
     */
    static private EngineMetaInfoHandler sMetaInfoSingleton
            = new EngineMetaInfoHandler(EngineType.UnKnow, "NA", 0, "NA",
            "NA", "NA", 0, 0,
            0, 0);

    private EngineMetaInfoHandler(EngineType engineType, String engineVersion, int graphicApi,
                                  String vendor, String render, String version,
                                  int graphicMemSz,int graphicMT, int supportRenderTargetCount, int isOpenGLES) {
        mGpuInfo = new GpuInfo(vendor, render, version);
        mEngineType = engineType;
        mEngineVersion = engineVersion;
        mGraphicApi = graphicApi;
        mGraphicMemSz = graphicMemSz;
        // Only 1 counts as true; 2 or -1 gives false.
        mGraphicMT = (graphicMT ==1);
        mSupportRenderTargetCount = supportRenderTargetCount;
        mIsOpenGLES = (isOpenGLES == 1);
    }

    public static EngineMetaInfoHandler getEngineMetaInfo() {
        return sMetaInfoSingleton;
    }

    public String getEngineVersion() {
        return mEngineVersion;
    }

    public int getGraphicApi() {
        return mGraphicApi;
    }

    public int getGraphicMemInfo() {
        return mGraphicMemSz;
    }

    public boolean isGraphicMT() {
        return mGraphicMT;
    }

    public int getSupportRenderTargetCount() {
        return mSupportRenderTargetCount;
    }

    public boolean isOpenGLES() {
        return mIsOpenGLES;
    }

    public static void setEngineMetaInfo(EngineType engineType, String engineVersion, int graphicApi,
                                         String vendor, String render, String version, int graphicMemSz,
                                         int graphicMT, int supportRenderTargetCount, int isOpenGLES) {
        // A new GpuInfo object replaces the old one, so references handed out earlier keep their
        // old values.
        sMetaInfoSingleton.mGpuInfo = new GpuInfo(vendor, render, version);
        sMetaInfoSingleton.mEngineType = engineType;
        sMetaInfoSingleton.mEngineVersion = engineVersion;
        sMetaInfoSingleton.mGraphicApi = graphicApi;
        sMetaInfoSingleton.mGraphicMemSz = graphicMemSz;
        sMetaInfoSingleton.mGraphicMT = (graphicMT == 1);
        sMetaInfoSingleton.mSupportRenderTargetCount = supportRenderTargetCount;
        sMetaInfoSingleton.mIsOpenGLES = (isOpenGLES == 1);

        GPMLogger.d("" + String.format("GPU: %s %s %s\n EngineType: %d\n GraphicsApi: %d\nGraphicMemInfo: %d\n GraphicMT: %d\n SupportRenderTargetCount: %d\n OpenGLES: %d"
                , vendor, render, version, engineType.ordinal(),graphicApi,graphicMemSz,graphicMT, supportRenderTargetCount, (isOpenGLES)));
    }

    /**
     * All three cache methods are static synchronized on the class, so lookups and preference
     * reads and writes do not interleave with each other.
     */
    static synchronized public GpuInfo getGpuInfo(Context ctx, boolean InBeginThread) {
        try {
            // For Unity no lookup is done and the stored mGpuInfo is returned as it is, valid or
            // not.
            if (sMetaInfoSingleton.mEngineType == EngineType.Unity) {
                GPMLogger.d("Unity Engine");
                GPMLogger.d("Unity engine return gpu info");
            } else {
                if (sMetaInfoSingleton.mGpuInfo.isValid()) {
                    GPMLogger.d("ue engine, check gpu valid true");
                    return sMetaInfoSingleton.mGpuInfo;
                }

                GpuInfo gfxInfo = readGpuInfoByCache(ctx);
                // Returns the preference copy even when invalid, without GL or Vulkan queries and
                // without touching the singleton.
                if (InBeginThread) {
                    return gfxInfo;
                }
                if (gfxInfo.isValid()) {
                    GPMLogger.d("ue engine, gpu cached valid, return");
                    sMetaInfoSingleton.mGpuInfo = gfxInfo;
                    return sMetaInfoSingleton.mGpuInfo;
                }

                GPMLogger.v("Gfx info read by apis");
                if (sMetaInfoSingleton.mIsOpenGLES) {
                    GPMLogger.d("UE OpenGLES");
                    String render = GLES20.glGetString(GLES20.GL_RENDERER);
                    String version = GLES20.glGetString(GLES20.GL_VERSION);
                    String vendor = GLES20.glGetString(GLES20.GL_VENDOR);
                    // Each null GLES20 string is retried through GLES30 and then set to "NA", so
                    // the stored strings are never null.
                    if (render == null) {
                        render = GLES30.glGetString(GLES20.GL_RENDERER);
                        if (render == null) {
                            render = "NA";
                        }
                    }
                    if (version == null) {
                        version = GLES30.glGetString(GLES20.GL_VERSION);
                        if (version == null) {
                            version = "NA";
                        }
                    }
                    if (vendor == null) {
                        vendor = GLES30.glGetString(GLES20.GL_VENDOR);
                        if (vendor == null) {
                            vendor = "NA";
                        }
                    }
                    // Updates the existing GpuInfo in place rather than replacing it.
                    sMetaInfoSingleton.mGpuInfo.setGpuDevice(vendor, render, version);
                    GPMLogger.d("ue engine glse, write gpu info ");
                } else {
                    GPMLogger.d("UE Vulkan");
                    // A null result from the native call makes the cache write throw
                    // NullPointerException, which the catch below absorbs, and null is returned.
                    sMetaInfoSingleton.mGpuInfo = GPMNativeHelper.getGpuInfoByVulkan();
                    GPMLogger.d("ue engine vulkan, write gpu info ");
                }
                // Written even when some fields are "NA", so an invalid result is cached and the
                // next call queries again.
                writeGpuInfoInCache(ctx, sMetaInfoSingleton.mGpuInfo);
            }
        } catch (Exception e) {
            // Any exception is printed and the current singleton GpuInfo is returned.
            e.printStackTrace();
        }
        return sMetaInfoSingleton.mGpuInfo;
    }

    synchronized private static GpuInfo readGpuInfoByCache(Context ctx) {
        String vendor = "NA";
        String render = "NA";
        String version = "NA";
        // Without a context all three fields are "NA", so the result is invalid.
        if (null == ctx) {
            return new GpuInfo(vendor, render, version);
        }

        // Missing keys read as "NA", which makes the result invalid.
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            vendor = sharedPreferences.getString("gpuvendor", "NA");
            render = sharedPreferences.getString("gpurender", "NA");
            version = sharedPreferences.getString("gpuversion", "NA");
        }
        return new GpuInfo(vendor, render, version);
    }

    synchronized private static void writeGpuInfoInCache(Context ctx, GpuInfo gfxInfo) {
        if (null == ctx) {
            return;
        }
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (null == editor) {
                return;
            }
            editor.putString("gpuvendor", gfxInfo.getVendor());
            editor.putString("gpurender", gfxInfo.getRender());
            editor.putString("gpuversion", gfxInfo.getVersion());
            // commit writes synchronously, so the values are stored before this method returns.
            editor.commit();
            GPMLogger.v("WriteGfxInfoInCache");
        } else {
            GPMLogger.e("WriteGpuInfoInCache error");
        }
    }


}
