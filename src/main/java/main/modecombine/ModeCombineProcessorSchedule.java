/*
 * A processor schedule that orders ready nodes by mode, so that modes take turns on a processor.
 * The mode list and the actor-to-mode map are static and shared by every instance, and the
 * scheduler sets them before use. Each instance keeps its own list of recently scheduled modes,
 * pushed after every schedule call and cleared once every mode has appeared in the newest entries,
 * which restarts the rotation.
 */
package main.modecombine;

import hopes.cic.xml.MappingProcessorIdType;
import hopes.cic.xml.ScheduleGroupType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import main.ProcessorSchedule;
import main.SchedulableNode;

import model.app.Mode;

public class ModeCombineProcessorSchedule extends ProcessorSchedule {
	private LinkedList<Mode> scheduledModeList = new LinkedList<Mode>();
	private static List<Mode> totalModeList = new ArrayList<Mode>();
	private static Map<String, Mode> taskModeMap = new HashMap<>();
	
	public ModeCombineProcessorSchedule(String poolName) {
		this(poolName, 0);
	}

	public ModeCombineProcessorSchedule(String poolName, int id) {
		this(poolName, BigInteger.valueOf(id));
	}

	public ModeCombineProcessorSchedule(String poolName, BigInteger id) {
		super(poolName, id);
	}

	public ModeCombineProcessorSchedule(MappingProcessorIdType mappingProcessorIdType) {
		this(mappingProcessorIdType.getPool(), mappingProcessorIdType.getLocalId());
	}
	
	/**
	 * Nodes of the same mode are ordered by node priority. Otherwise a mode not yet scheduled
	 * compares smallest (0), and the most recently pushed mode comes next (1). A tie between two
	 * unseen modes falls back to their positions in totalModeList. Every actor name must be a key
	 * of taskModeMap, or the equals call throws a NullPointerException.
	 */
	@Override
	protected int compareSchedulableNodes(SchedulableNode o1, SchedulableNode o2) {
		if (taskModeMap.get(o1.getActor().getActorName()).equals(taskModeMap.get(o2.getActor().getActorName()))) {
			return Integer.compare(o1.getPriority(), o2.getPriority());
		}
		
		Mode mode1 = taskModeMap.get(o1.getActor().getActorName());
		Mode mode2 = taskModeMap.get(o2.getActor().getActorName());
		
		int result = getModePriority(mode1).compareTo(getModePriority(mode2));
		
		if (result == 0)
			return Integer.compare(totalModeList.indexOf(mode1), totalModeList.indexOf(mode2));
		else
			return result;
	}
	
	private Integer getModePriority(Mode mode) {
		return scheduledModeList.indexOf(mode) + 1;
	}
	
	private boolean isAllModeAppeared() {
		if (scheduledModeList.size() < totalModeList.size())
			return false;
		else {
			// Only the newest totalModeList.size() entries count. With modes A and B, pushing A
			// and then B gives [B, A] and triggers a reset, while [A, A] does not.
			return scheduledModeList.subList(0, totalModeList.size()).containsAll(totalModeList);
		}
	}
	
	
	private void updateScheduledModeList(SchedulableNode next) {
		scheduledModeList.push(taskModeMap.get(next.getActor().getActorName()));
		if (isAllModeAppeared())
			scheduledModeList = new LinkedList<Mode>();
	}
	
	@Override
	protected void schedule(SchedulableNode next, int currentTime) {
		super.schedule(next, currentTime);
		updateScheduledModeList(next);
	}
	
	@Override
	public ScheduleGroupType toXMLElement() {
		throw new RuntimeException("error : not permitted to make scheduledXML for ModeCombinedScheduling");
	}

	@Override
	public String toString() {
		return "ModeConbineProcessorSchedule: " + this.schedule;
	}

	public List<Mode> getModeList() {
		return totalModeList;
	}
	
	public static void setModeList(List<Mode> modeList) {
		totalModeList = modeList;
	}

	public static void setTaskModeMap(Map<String, Mode> taskModeMap) {
		ModeCombineProcessorSchedule.taskModeMap = taskModeMap;
	}

}
