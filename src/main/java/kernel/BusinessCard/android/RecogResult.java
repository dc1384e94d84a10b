package kernel.BusinessCard.android;

import com.lorlatec.vicard.model.Line;

import java.util.ArrayList;

/**
 * One recognition result. lpFileName and cutPathName hold their own names until a path is set, and
 * BuCardBean reads that as "not set" (it then returns the input path).
 */
public class RecogResult {
    public ArrayList<Line> lines;
    public String lpFileName = "lpFileName";
    public String cutPathName = "CutPathName";
}
