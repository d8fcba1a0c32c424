/*
 * Schedules several SDF graphs at once, with each graph standing for one mode. It passes the
 * actors of all graphs to the base scheduler and records one Mode per graph and the Mode of each
 * actor. It then publishes both into the static fields of ModeCombineProcessorSchedule, which the
 * processor schedules it creates use for ordering.
 */
package main.modecombine;

import hopes.cic.xml.TaskGroupForScheduleType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import main.ProcessorSchedule;
import main.Scheduler;

import model.app.Actor;
import model.app.Mode;
import model.app.SDFGraph;
import model.architecture.GenericArch;
import model.architecture.Pool;

public class ModeCombineScheduler extends Scheduler {
	private List<Mode> totalModeList = new ArrayList<Mode>();
	private Map<String, Mode> taskModeMap = new HashMap<>();

	public ModeCombineScheduler(List<SDFGraph> sdfGraphs, GenericArch arch) {
		super(makeActorList(sdfGraphs), arch);
		setTaskModeMap(sdfGraphs);
		setModeProcessorSchedule();
	}

	/**
	 * Leaves the static mode list and map of ModeCombineProcessorSchedule as they were.
	 */
	public ModeCombineScheduler(Map<Integer, ProcessorSchedule> preinitialized, GenericArch arch) {
		super(preinitialized, arch);
	}

	@Override
	protected ProcessorSchedule createProcessorSchedule(Pool pool, int id) {
		return new ModeCombineProcessorSchedule(pool.getName(), BigInteger.valueOf(id));
	}
	
	/**
	 * If two graphs share an actor name, the later graph's mode wins. totalModeList gets one entry
	 * per graph, even when mode names repeat.
	 */
	private void setTaskModeMap(List<SDFGraph> sdfGraphs) {
		sdfGraphs.forEach(sdf -> {
			totalModeList.add(new Mode(sdf.getModeName()));
			sdf.getActorList().forEach(actor -> taskModeMap.put(actor.getActorName(), new Mode(sdf.getModeName())));
		});
	}
	
	private void setModeProcessorSchedule() {
		ModeCombineProcessorSchedule.setTaskModeMap(taskModeMap);
		ModeCombineProcessorSchedule.setModeList(totalModeList);
	}

	@Override
	public TaskGroupForScheduleType getSaveableSchedule() {
		throw new RuntimeException("error : canot save modeCombinedSchedule result.");
	}
	
	public Map<String, Mode> getTaskModeMap() {
		return taskModeMap;
	}
	
	private static List<Actor> makeActorList(List<SDFGraph> sdfGraphs) {
		return sdfGraphs.stream()
        			.map(SDFGraph::getActorList)
        			.flatMap(Collection::stream)
        			.collect(Collectors.toList());
	}

}
