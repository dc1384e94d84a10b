/*
 * Binds Java to the native BusinessCardAndroid library; every method is declared native and has no
 * Java body. Recognition results are not returned directly. After a call such as RecogImage or
 * RecogSideLineImage, callers read them back by item id and index through ObtainResultCount,
 * ObtainFieldName, ObtainRecogResult and ObtainResultPosition. Phone numbers take a second step:
 * SplitPhoneNumber first, then ObtainPhoneNumberCount and ObtainOnePhoneNumber for the split
 * parts.
 */
package kernel.BusinessCard.android;

import android.telephony.TelephonyManager;

import com.kernal.lisence.DeviceFP;

/**
 * Keeps no Java fields, so everything the Obtain methods return is held by the native library
 * between calls.
 */
public class BusinessCardAPI {

    static {
        // Runs once when the class is initialized. On Android the name maps to
        // libBusinessCardAndroid.so. If the library cannot be loaded, initialization fails with
        // UnsatisfiedLinkError before any instance exists.
        System.loadLibrary("BusinessCardAndroid");
    }

    /************************** 公共方法接口 ****************************/
    /**
     * 初始化库，使用图片数据识别时，不用调用此接口。
     */
    public native int InitBusinessCard(int dataType, String userName, TelephonyManager telephonyManager, DeviceFP deviceFP);

    /**
     * 获得识别结果个数
     */
    public native int ObtainResultCount(int iItemID);

    /**
     * 获取字段名称
     */
    public native String ObtainFieldName(int iItemID);

    /**
     * 分割手机和固定电话号码
     */
    public native int SplitPhoneNumber(int iItemID, String sPhoneNum);

    /**
     * 获得分割后的某个电话号码
     */
    public native String ObtainOnePhoneNumber(int iItemID);

    /**
     * 获得分割后的电话号码个数
     */
    public native int ObtainPhoneNumberCount();

    /**
     * 获得某项某条结果的识别结果
     */
    public native String ObtainRecogResult(int iItemID, int iIndex);

    /**
     * 获得某项某条识别结果的坐标
     */
    public native int ObtainResultPosition(int iItemID, int iIndex, int[] pReturnData);

    /**
     * 对图像数据进行识别
     */
    public native int RecogImage(String sImageName, int eImageType);

    /************************** NV21识别需要的接口 ****************************/
    /**
     * 处理NV21格式的图像数据（边线检测和识别）
     */
    public native int RecogSideLineImage(byte[] imageData, int nWidth, int nHeight, int nChannelNumb, int nAreaType);

    /**
     * 找预览图像中名片的4边坐标
     */
    public native int GetSideLinePosRT(int[] sideLines);

    /**
     * 是否直拍，1：直拍；2：桌面拍摄
     */
    public native int GetBCDirect();

    /**
     * 释放内存等后续清理工作
     */
    public native void FreeBusinessCard();

    /**
     * 设置是否进行去干扰线处理，默认不开启
     */
    public native void SetPixClearBC(int nClearState);

    /**
     * 实时获取当前图像中的4个边的坐标
     */
    public native int GetSideLinePos(int[] pnRtn);

    /**
     * NV21图像进行识别
     */
    public native int DetectSideLineEx(byte[] lpImageData, int nWidth, int nHeight, int nBPP);

    /**
     * 设置实时图像中有效识别区域
     */
    public native int SetCardROI(int iLeft, int iTop, int iRight, int iBottom);

    /**
     * 设置图像文件的缓存路径（要求可读可写）
     */
    public native int SetSaveImagePath(String lpImagePath);

    /**
     * 设置名片在图片中所占最小比值
     *
     * @param fRatio 比值的3分之1
     */
    public native void SetBCAreaRatio(float fRatio);

    /**
     * 设置A4纸、银行卡、身份证纠正类型
     *
     * @param nCorrectType 0：不执行纠正算法；1：纠正输出图像的水平线，使纠正后的水平线尽量与X轴平行。2：纠正输出图像的垂直线，使纠正后的垂直线尽量与Y轴平行。3：综合纠正算法，结合了1类型和2类型的纠正算法
     */
    public native void SetVideoStreamCropTypeBC(int nCorrectType);

    /************************** 图像预处理需要的接口 ****************************/
    /**
     * 对名片图像进行自动处理，其中包括边线检测、纠正、增强
     */
    public native int AutoProcessImageBC(String sInputImg, String sOutputImg, int nEnhanceRatio);

    /**
     * 按照设定的裁切尺寸对输出的名片图像进行裁切
     */
    public native int CropImageBC(String sInputImg, String sCutImg, int nRect, int sCardLeftUp, int[] nReserve);


    /**
     * 自然场景下对名片图像增强
     *
     * @param sInputImg    输入名片图像（非空）
     * @param sOutputImage 增强后名片图像（非空），增强图像文件名可以跟输入名片图像文件名相同，这样则在输入文件上直接增强
     * @param nOutputHPi   增强后名片图像的像素大小
     */
    public native int CardEnhancementEx(String sInputImg, String sOutputImage, int nOutputHPi);
}
